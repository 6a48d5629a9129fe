package com.cyterix.android.activity;

import androidx.appcompat.app.AppCompatActivity;

public class PDFShow extends AppCompatActivity {

}
