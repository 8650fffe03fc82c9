/*
 * Shows eighteen help images from the app's assets in a gallery with a row of position dots.
 * onCreate sets the title from a "title" extra or a default, then starts LoadBitmapsTask. That
 * task's doInBackground decodes the images into the shared bitmaps list, and its onTaskResult
 * hands the list to the adapter and builds one tagged dot per image. Each gallery selection posts
 * message 4656 with its position to the handler, which finds the dots by tag and highlights the
 * selected one.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.ImageAdapter;
import com.mirivel.widget.ActivityTask;
import com.mirivel.widget.MyGallery3;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalleryPicActivity extends ExActivity {
    private MyGallery3 gallery;
    private ImageAdapter adapter;
    
    /**
     * This default title is replaced when the intent carries a "title" extra.
     */
    private String title = "帮助中心";
    private TextView titleView;
    private ImageView backButton;
    
    ArrayList<Bitmap> bitmaps;
    LinearLayout posLayout;

    /**
     * Returns null if the asset cannot be opened (the exception is printed) or if BitmapFactory
     * cannot decode its data.
     */
    private Bitmap loadAssetBitmap(String path) {
        AssetManager am = getResources().getAssets();
        Bitmap tempBitmap = null;
        try {
            InputStream is = am.open(path);
            tempBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tempBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallerypic);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
        	if (extras.containsKey("title"))
        	{
                title = extras.getString("title");
        	}
        }
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        backButton = findViewById(R.id.img_back);
        posLayout = findViewById(R.id.llPos);
        backButton.setOnClickListener(
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v) {
						finish();
					}
        		}
        	);
        gallery = findViewById(R.id.picgallery_middle);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
            	// Message 4656 carries the selected position in arg1; the handler below uses it to
            	// move the highlighted dot.
            	Message message = new Message();
                message.what = 4656;
                message.arg1 = position;
                handler.sendMessage(message);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        adapter = new ImageAdapter(this);
        new LoadBitmapsTask(GalleryPicActivity.this).execute();
        
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch(msg.what){
                        case 4656:
                        	// 更新图标位置
                            for (int i=0; i<bitmaps.size(); i++)
                            {
                            	ImageView iv = posLayout.findViewWithTag("ivPos" + i);
                            	if (i == msg.arg1)
                            	{
                            		iv.setImageResource(R.drawable.home_dot2);
                            	}
                            	else
                            	{
                            		iv.setImageResource(R.drawable.home_dot1);
                            	}
                            }
                            break;
                        default :
                            break;
                    }
                } 
                catch (Exception e)
                {
	            	e.printStackTrace();
	            	Log.e("error.Home", e.toString());
	            }
                super.handleMessage(msg);
            }
        };

    }
    
    // 加载帮助图片
    private final class LoadBitmapsTask extends ActivityTask
    {
      public LoadBitmapsTask(Activity activity)
      {
    	  super(activity);
      }
      
      @Override
      public void onTaskResult(Object result)
      {
    	  // The bitmaps list was filled by doInBackground, and the adapter is given that same list
    	  // object.
    	  adapter.setBitmaps(bitmaps);
    	  gallery.setAdapter(adapter);
  		  try
  		  {
  			  posLayout.removeAllViews();
			  LayoutInflater mInflater = LayoutInflater.from(GalleryPicActivity.this);
			  int len = bitmaps.size();
			  
			  // Dots are built only when there is more than one image; doInBackground always adds
			  // 18 entries, so the row is always built.
			  if (len > 1)
			  {
				  for (int i=0; i<len; i++)
				  {
		            	View v = mInflater.inflate(R.layout.home_img_pos_1, null);
		            	ImageView dot = v.findViewById(R.id.ivPos);
		            	// The tag lets the handler find this dot by index; only dot 0 starts
		            	// highlighted, and the rest keep the layout's default image.
		            	dot.setTag("ivPos" + i);
		            	if (i == 0)
		            	{
		            		dot.setImageResource(R.drawable.home_dot2);
		            	}
		            	posLayout.addView(v);
				  }
			  }
  		  }
  		  catch (Exception e)
  		  {
  			  e.printStackTrace();
  		  }
      }
      
	  @Override
      public Object doInBackground(Object... args)
      {
    	  	// A new list is created on each run and stored in the field that onTaskResult and the
    	  	// handler read. Images that fail to load still add a null entry, so the size stays 18.
    	  	bitmaps = new ArrayList<Bitmap>();
	        bitmaps.add(loadAssetBitmap("pic/help1.png"));
	        bitmaps.add(loadAssetBitmap("pic/help2.png"));
	        bitmaps.add(loadAssetBitmap("pic/help3.png"));
	        bitmaps.add(loadAssetBitmap("pic/help4.png"));
	        bitmaps.add(loadAssetBitmap("pic/help5.png"));
	        bitmaps.add(loadAssetBitmap("pic/help6.png"));
	        bitmaps.add(loadAssetBitmap("pic/help7.png"));
	        bitmaps.add(loadAssetBitmap("pic/help8.png"));
	        bitmaps.add(loadAssetBitmap("pic/help9.png"));
	        bitmaps.add(loadAssetBitmap("pic/help10.png"));
	        bitmaps.add(loadAssetBitmap("pic/help11.png"));
	        bitmaps.add(loadAssetBitmap("pic/help12.png"));
	        bitmaps.add(loadAssetBitmap("pic/help13.png"));
	        bitmaps.add(loadAssetBitmap("pic/help14.png"));
	        bitmaps.add(loadAssetBitmap("pic/help15.png"));
	        bitmaps.add(loadAssetBitmap("pic/help16.png"));
	        bitmaps.add(loadAssetBitmap("pic/help17.png"));
	        bitmaps.add(loadAssetBitmap("pic/help18.png"));
	        return bitmaps;
      }
    }
    
}
