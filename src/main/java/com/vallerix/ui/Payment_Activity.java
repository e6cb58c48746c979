/*
 * Creates an AppCompat screen with only the base setup; no layout is set and no intent extras are
 * read.
 */
package com.vallerix.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class Payment_Activity extends AppCompatActivity {

    private String strAlbumPrice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
