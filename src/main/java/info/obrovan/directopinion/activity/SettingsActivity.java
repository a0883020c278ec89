/*
 * Shows a settings list of three entries, for password, language and payment mode, and opens the
 * matching screen when one is tapped. Each choice starts its activity and finishes this one, so
 * this list is no longer in the back stack; up navigation goes to MainActivity instead.
 */
package info.obrovan.directopinion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.obrovan.directopinion.R;

public class SettingsActivity extends AppCompatActivity {

    ListView theLIstView;
    Intent myintent;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_settings);
        theLIstView = (ListView) findViewById(R.id.Mylist);

        // The order of these labels fixes the positions checked in onItemClick: 0 opens the
        // password screen, 1 the language screen and 2 the payment mode screen.
        String[] listItems = new String[]{getString(R.string.changePassword), getString(R.string.changelangue), getString(R.string.changeMode)};
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(SettingsActivity.this, android.R.layout.simple_list_item_1, listItems);
        theLIstView.setAdapter(mArrayAdapter);

        theLIstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    Intent intent = new Intent(SettingsActivity.this, ModifPassword.class);

                    startActivity(intent);
                    finish();
                }
                if (position == 1) {
                    Intent intent = new Intent(SettingsActivity.this, ModifLangueActivity.class);

                    startActivity(intent);
                    finish();
                }
                if (position == 2) {
                    Intent intent = new Intent(SettingsActivity.this, ModifPayementMode.class);

                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Up always starts a new MainActivity and closes settings, returning true to mark the event
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        finish();
        return true;
    }
}
