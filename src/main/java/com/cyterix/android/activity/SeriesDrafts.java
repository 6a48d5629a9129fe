package com.cyterix.android.activity;

import androidx.appcompat.app.AppCompatActivity;

public class SeriesDrafts extends AppCompatActivity {

}
