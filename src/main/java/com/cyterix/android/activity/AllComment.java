package com.cyterix.android.activity;

import androidx.appcompat.app.AppCompatActivity;

public class AllComment extends AppCompatActivity {

}
