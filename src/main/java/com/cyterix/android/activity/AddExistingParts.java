package com.cyterix.android.activity;

import androidx.appcompat.app.AppCompatActivity;

public class AddExistingParts extends AppCompatActivity {

}
