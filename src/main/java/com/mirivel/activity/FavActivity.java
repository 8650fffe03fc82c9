/*
 * Lets the user choose which channels to keep. It builds the full channel list from
 * FunctionItemFactory, then LoadSelectedTask reads the saved columns from LocalDatabase and marks
 * matching channels selected before handing the list to the adapter. Row taps toggle a channel's
 * selection and icon, except the first eight rows. The confirm view saves the selected channels
 * other than ids 1 to 8, sets result 0x1001 and finishes.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.ChannelAdapter;
import com.mirivel.model.ColumnItem;
import com.mirivel.data.FunctionItemFactory;
import com.mirivel.data.LocalDatabase;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;

public class FavActivity extends ExActivity implements AdapterView.OnItemClickListener {
    private ListView channelList;
    private TextView titleView;
    private TextView confirmView;
    private ImageView backButton;
    /**
     * channels is the one list that LoadSelectedTask marks from saved data, onItemClick toggles
     * and the confirm handler reads.
     */
    LocalDatabase channelRepository;
    ArrayList<ColumnItem> channels;
    private ChannelAdapter channelAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("添加频道");
        channelList = findViewById(R.id.lv_fav);
        channelList.setOnItemClickListener(this);
        confirmView = findViewById(R.id.tv_title2);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavActivity.this.finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            // Saves the selected channels, leaving out the fixed ones with ids 1 to 8
            @Override
            public void onClick(View v) {
                ArrayList<ColumnItem> fav = new ArrayList<ColumnItem>();
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).isSelected() && channels.get(i).getId() != 1 && channels.get(i).getId() != 2 && channels.get(i).getId() != 3 && channels.get(i).getId() != 4 && channels.get(i).getId() != 5 && channels.get(i).getId() != 6 && channels.get(i).getId() != 7 && channels.get(i).getId() != 8) {
                        fav.add(channels.get(i));
                    }
                }
                // The saved list holds only selected channels outside ids 1 to 8, which
                // LoadSelectedTask matches by id the next time the screen opens.
                channelRepository.saveColumns(fav);
                // Result 0x1001 is set only on confirm; leaving through the back button sets no
                // result here.
                setResult(0x1001);
                finish();
            }
        });

        // Built before the task starts, because LoadSelectedTask marks entries of this list.
        channels = FunctionItemFactory.createFunctionItems();

        channelRepository = new LocalDatabase(this);
        channelAdapter = new ChannelAdapter(this);
        channelList.setAdapter(channelAdapter);
        new LoadSelectedTask(this).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        ImageView imageView = view.findViewById(R.id.img_isSelect);
        // Rows 0 to 7 cannot be toggled, so their selection and icon stay as loaded.
        if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 5 || position == 6 || position == 7) {
            return;
        }
        ColumnItem item = channels.get(position);
        // Flips the flag and swaps this row's icon directly rather than through the adapter.
        if (item.isSelected()) {
            item.setSelected(false);
            imageView.setImageResource(R.drawable.add_icon_add);
        } else {
            item.setSelected(true);
            imageView.setImageResource(R.drawable.add_icon_ok);
        }
    }

    private final class LoadSelectedTask extends ActivityTask {
        public LoadSelectedTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return channelRepository.getColumns();
        }

        @Override
        public final void onResult(Object result) {
            ArrayList<ColumnItem> fav = (ArrayList<ColumnItem>) result;
            // An empty saved list leaves every channel as the factory created it. For saved ids 9
            // and 12, the channels with ids 9 and 12 become selected; the inner break stops at the
            // first match for each channel.
            if (fav.size() > 0) {
                for (int i = 0; i < channels.size(); i++) {
                    for (int j = 0; j < fav.size(); j++) {
                        if (channels.get(i).getId() == fav.get(j).getId()) {
                            channels.get(i).setSelected(true);
                            break;
                        }
                    }
                }
            }
            // The adapter receives the list in both cases, after any marking is done.
            channelAdapter.setItems(channels);
        }
    }
}
