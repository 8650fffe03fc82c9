/*
 * Shows the searchuserpassword layout and nothing else; no views are wired up.
 */
package com.mirivel.activity;

import android.os.Bundle;

import com.mirivel.R;

public class SearchUserPasswordActivity extends ExActivity{

	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.searchuserpassword);  
       
     
    }  
}
