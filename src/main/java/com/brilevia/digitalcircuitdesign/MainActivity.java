/*
 * Launcher screen whose two public handlers each start one designer activity with an explicit
 * Intent; their public void (View) signature is the form an android:onClick layout attribute needs
 * in order to call them.
 */
package com.brilevia.digitalcircuitdesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: opens the combinational or the sequential designer.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void onClickCombinational(View v) {
        startActivity(new Intent(this, combinationalDesign.class));
    }

    public void onClickSequential(View v) {
        startActivity(new Intent(this, stateDiagram.class));
    }
}
