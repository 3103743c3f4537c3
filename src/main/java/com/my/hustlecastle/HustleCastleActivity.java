package com.my.hustlecastle;

import android.os.Bundle;

public class HustleCastleActivity extends AndroidCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }
}
