/*
 * Shows the about screen by inflating the activity_sobre layout, with no logic of its own.
 */
package br.com.valbenix.mdv.dragonballsons;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SobreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
    }
}
