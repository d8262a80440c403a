/*
 * Lists defendant categories from the app's content provider under a fixed header, with a name and
 * an icon on each row. A SimpleCursorAdapter supplies the rows and a ViewBinder fills them: the
 * name as text, and the icon from a locally stored file when one exists, otherwise a default
 * image. Tapping a row opens the subjects-with-help action with that category's rid and name.
 */
package es.fenvonex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.daltetra.mcmsdk.activities.TrackingActivity;

import es.fenvonex.utils.ImageManager;

public class A_my_rights_cats extends TrackingActivity {
    private static String CATTAG = A_my_rights_cats.class.getSimpleName();
    
    private SimpleCursorAdapter mAdapter;
    private ListView a_my_rights_cats__list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a_my_rights_cats);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_a_my_rights_cats);
        
        View header = getLayoutInflater().inflate(R.layout.a_my_rights_cats_header, null);
        
        a_my_rights_cats__list = (ListView) findViewById(R.id.a_my_rights_cats__list);
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView. It is not selectable, so only category rows can be tapped.
        a_my_rights_cats__list.addHeaderView(header, null, false);
        a_my_rights_cats__list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // getItemAtPosition goes through the list's header-aware adapter, so position
                // counts the header yet still returns the cursor moved to the tapped category row.
                Cursor c = (Cursor) a_my_rights_cats__list.getItemAtPosition(position);
                Log.i("FAB_TAG", "RID = "+c.getInt(1));
                Intent i1 = new Intent("es.fenvonex.SUBJECTS_WITH_HELP");
                Bundle extras = new Bundle();
                extras.putInt("defendant_category_rid", c.getInt(1));
                extras.putString("defendant_category", c.getString(2));
                i1.putExtras(extras);
                startActivity(i1);
            }
        });
        String uri_string = "content://es.fenvonex/defendant_categories/help";
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor c = managedQuery(Uri.parse(uri_string), null, null, null, null);
        // Watches the base categories URI rather than the /help URI that was queried, so changes
        // notified for the categories collection refresh this cursor.
        c.setNotificationUri(getContentResolver(), Uri.parse("content://es.fenvonex/defendant_categories"));
        // The name and icon_url columns go to the name and icon views; the binder below receives
        // each one's column index.
        mAdapter = new SimpleCursorAdapter(this, R.layout.t_defendant_category, c, 
                new String[]{"name", "icon_url"},
                new int[]{R.id.t_defendant_category__name, R.id.t_defendant_category__icon});
        
        SimpleCursorAdapter.ViewBinder view_binder = new SimpleCursorAdapter.ViewBinder() {
            // Returning true for every column means the adapter never applies its own binding, so
            // only columns 2 and 4 get values.
            public boolean setViewValue(View view, Cursor cursor, int i) {
                //columnIndex: 1 = rid; 2 = name; 4 = icon_url;
                switch (i){
                    case 2:
                        TextView tv = (TextView) view.findViewById(R.id.t_defendant_category__name);
                        tv.setText(cursor.getString(i));
                        break;
                    case 4:
                        ImageView iv = (ImageView) view.findViewById(R.id.t_defendant_category__icon);
                        String icon_url = cursor.getString(i);
                        // The literal text "null" in icon_url, or no stored file for it, gives the
                        // default image; otherwise the stored file is decoded into the view.
                        if (!icon_url.equals("null") && ImageManager.fileExists(A_my_rights_cats.this, icon_url)){
                            Bitmap bitmap = BitmapFactory.decodeFile(ImageManager.getPath(A_my_rights_cats.this, icon_url));
                            iv.setImageBitmap(bitmap);
                        }else{
                            iv.setImageResource(R.drawable.default_category);
                        }
                        break;
                }
                return(true);
            }
        };
        mAdapter.setViewBinder(view_binder);
        // The adapter is set last, after the header is added and the binder installed, so rows
        // bind through the custom binder from the start.
        a_my_rights_cats__list.setAdapter(mAdapter);        
    }
    
    public void ocuClicked(View v){
        Intent i = new Intent("es.fenvonex.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
