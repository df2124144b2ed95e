/*
 * Exercises DatabaseHelper against the seeded database: random fant draws per pack, the error text
 * for a pack with no fants, adding, editing and deleting custom fants, and saving pack settings.
 * JUnit runs the base class's @Before first, so getInstance always builds a new helper for this
 * test.
 */
package ru.obvalix.partygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import ru.obvalix.partygames.objects.Fant;
import ru.obvalix.partygames.objects.FantPack;

public class DatabaseHelperTest extends AppTestBase {

    private DatabaseHelper db;

    @Before
    public void openDatabase() {
        db = DatabaseHelper.getInstance(app);
    }

    @Test
    public void everyFantIsShownOnceBeforeAnyRepeats() {
        Set<String> shown = new HashSet<>();
        // Pack 1 is seeded with ten fants, and the pack list shows "10 заданий". Ten draws that
        // never repeat a text therefore show every fant, and the eleventh must be one already
        // seen.
        for (int i = 0; i < 10; i++) {
            assertTrue(shown.add(db.getRandomFant(1).getTextFant()));
        }
        assertTrue(shown.contains(db.getRandomFant(1).getTextFant()));
        assertEquals(1, db.getRandomFant(1).getPackId());
    }

    @Test
    public void packWithoutFantsGivesTheErrorText() {
        assertEquals("Ошибка. Отсутствуют фанты.", db.getRandomFant(99).getTextFant());
    }

    @Test
    public void customFantsJoinTheRoundAndCanBeEditedAndDeleted() {
        // Pack 2 is drawn from before the insert. The new custom fant is expected to take the
        // pack's least shown count, checked below as 0.
        db.getRandomFant(2);
        db.addNewFant(new Fant("Спой песню задом наперёд", Fant.TYPE_CUSTOM, 2));
        ArrayList<Fant> custom = db.getCustomListFantByPack(2);
        assertEquals(1, custom.size());
        assertEquals("Спой песню задом наперёд", custom.get(0).getTextFant());
        assertEquals("it takes the pack's least shown count", 0, custom.get(0).getCountShow());
        // Custom fants are listed per pack, so the one added to pack 2 is absent under pack 1.
        assertTrue(db.getCustomListFantByPack(1).isEmpty());

        // setTextFant returns the fant, so the call chains into updateFant, which also takes the
        // pack id.
        db.updateFant(custom.get(0).setTextFant("Спой песню шёпотом"), 2);
        assertEquals("Спой песню шёпотом", db.getCustomListFantByPack(2).get(0).getTextFant());
        db.deleteFant(custom.get(0));
        assertTrue(db.getCustomListFantByPack(2).isEmpty());
    }

    @Test
    public void packSettingsAreSavedAndAnUnknownPackIsEmpty() {
        assertEquals(2, db.getAllPacks().size());
        FantPack pack = db.getPack(2);
        pack.setTitle("Для пары");
        pack.setCustomInclude(true);
        db.updateFantPackSetting(pack);
        assertEquals("Для пары", db.getPack(2).getTitle());
        assertTrue(db.getPack(2).isCustomInclude());
        assertEquals("Для компании", db.getPack(1).getTitle());

        // An id with no row still yields a FantPack rather than null, with a null title and a
        // player count of 0.
        FantPack unknown = db.getPack(99);
        assertNotNull(unknown);
        assertNull(unknown.getTitle());
        assertEquals(0, unknown.getMaxPlayers());
    }
}
