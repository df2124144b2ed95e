/*
 * Shows the start screen: it hides the action bar, applies a font loaded from assets to the title,
 * and opens SelectGameActivity when the start button is tapped.
 */
package ru.obvalix.partygames;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CustomFantsList extends AppCompatActivity {

    private Typeface typefaceNeskid;
    private Button btnStart;
    private TextView tvMainTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    private void initViews() {
        if (getSupportActionBar()!= null) {
            getSupportActionBar().hide();
        }
        // The font is loaded from assets on every onCreate; the layout must contain tvMainTitle
        // and btnStart, otherwise the lookups below return null.
        typefaceNeskid = Typeface.createFromAsset(getAssets(), "neskid.ttf");

        tvMainTitle = findViewById(R.id.tvMainTitle);
        btnStart = findViewById(R.id.btnStart);

        tvMainTitle.setTypeface(typefaceNeskid);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CustomFantsList.this, SelectGameActivity.class));

            }
        });
    }
}
