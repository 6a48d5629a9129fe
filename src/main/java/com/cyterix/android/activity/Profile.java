package com.cyterix.android.activity;

import androidx.appcompat.app.AppCompatActivity;

public class Profile extends AppCompatActivity {

}
