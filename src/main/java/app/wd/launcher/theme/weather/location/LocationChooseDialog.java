/*
 * Shows a dialog-style activity for picking a weather location by city search. Each edit of the
 * query box cancels the pending query message and posts a new one 500 ms later. That message runs
 * the weather client's city search and refills the adapter. While the list is empty, the adapter
 * shows one "automatic" row. A pick broadcasts "set_value" within the app and closes. Picking the
 * automatic row also starts a location-based lookup, which later broadcasts "set_automatic_value"
 * and stores the found city. A pause without a pick broadcasts "canceled".
 */
package app.wd.launcher.theme.weather.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.weather.utils.AppWeatherClient;
import app.wd.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.ArrayList;
import java.util.List;

public class LocationChooseDialog extends Activity {
    private static final String TAG = "LocationChooseDialog";

    /**
     * Delay after the last edit before a search is sent.
     */
    private static final long QUERY_DELAY_MILLIS = 500;
    private static final int MSG_QUERY = 0;

    private ListView mCityListView;
    private EditText mCityEditTv;

    private CityAdapter mAdapter;

    /**
     * Set just before finishing after a pick, so the onPause that follows skips the cancel
     * broadcast.
     */
    private boolean mSelectedValue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window fills the width but wraps its height. Resize mode keeps the list above the
        // soft keyboard.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // No other result is set in this class. The choice leaves only through broadcasts.
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.dialog_weather_location_chooser);

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause without a pick sends "canceled", including one where the dialog only goes to
        // the background.
        if (!mSelectedValue) {
            try {
                sendBroadcast(new Intent("canceled").setPackage(getPackageName()));
            } catch (Exception e) {
            }
        }
    }

    private void initUI() {
        // getCount, getItem and getView read cityList, which is the list passed here, while search
        // updates through the adapter's clear and addAll.
        mAdapter = new CityAdapter(this, new ArrayList<City>());
        mCityListView = (ListView) findViewById(R.id.city_list);
        mCityListView.setAdapter(mAdapter);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the automatic row this returns "" and starts the location lookup, so
                // "set_value" goes out with an empty value before that lookup's own broadcast.
                String value = mAdapter.getPrefValueAt(position);
                // setPackage keeps delivery inside this app's package.
                sendBroadcast(new Intent("set_value").putExtra("value", value).setPackage(getPackageName()));
                mSelectedValue = true;
                finish();
            }
        });

        mCityEditTv = (EditText) findViewById(R.id.location_query);
        mCityEditTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke replaces any pending query, so the search uses the latest text
                // once typing pauses. Empty text clears the list so the automatic row shows, yet
                // an empty query is still sent.
                mRestartLoaderHandler.removeMessages(MSG_QUERY);
                if (TextUtils.isEmpty(s)) {
                    mAdapter.clear();
                }
                // The message carries a snapshot of the text. Only the last one posted within 500
                // ms reaches search.
                mRestartLoaderHandler.sendMessageDelayed(
                        mRestartLoaderHandler.obtainMessage(MSG_QUERY, s.toString()), QUERY_DELAY_MILLIS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Does nothing when the client is null. Errors are ignored, so the current list stays as it
     * is.
     */
    private void search(String q) {
        WeatherClient client = AppWeatherClient.getInstance(LauncherApp.getInstance()).getClient();
        if (client != null) {
            client.searchCity(q, new WeatherClient.CityEventListener() {
                @Override
                public void onWeatherError(WeatherLibException e) {
                }

                @Override
                public void onConnectionError(Throwable throwable) {
                }

                @Override
                public void onCityListRetrieved(List<City> cities) {
                    // Replaces the whole list. An empty result brings back the automatic row.
                    LocationChooseDialog.this.mAdapter.clear();
                    LocationChooseDialog.this.mAdapter.addAll(cities);
                    LocationChooseDialog.this.mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Created with no looper argument, so it uses the looper of the thread building the activity,
     * and search runs there.
     */
    private Handler mRestartLoaderHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY:
                    LocationChooseDialog.this.search((String) msg.obj);
                    break;
            }
        }

    };

    /**
     * Shows cities, or a single "automatic location" placeholder at position 0 when the list is
     * empty.
     */
    static class CityAdapter extends ArrayAdapter<City> {
        private List<City> cityList;
        private Context ctx = null;

        public CityAdapter(Context ctx, List<City> objects) {
            super(ctx, R.layout.list_item_weather_location_result, objects);
            cityList = objects;
            this.ctx = ctx;
        }

        public void setCityList(List<City> cities) {
            cityList = cities;
        }

        @Override
        public int getCount() {
            // Never less than one row. For example, 0 cities gives 1 row and 3 cities give 3 rows.
            return Math.max(1, cityList.size());
        }

        @Override
        public City getItem(int position) {
            // The placeholder has no City, so it yields null.
            return position == 0 && cityList.size() == 0 ? null : cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The placeholder gets -1. A city gets the hashCode of its id.
            return (position == 0 && cityList.size() == 0) ? -1 : cityList.get(position).getId().hashCode();
        }

        /**
         * A city's value is its name and id joined by a comma, so a city "Oslo" with id "123"
         * gives "Oslo,123".
         */
        public String getPrefValueAt(int position) {
            String prefValue = "";
            if (position == 0 && cityList.size() == 0) {
                AutomaticLocation(ctx);
                return prefValue;
            }
            City c = cityList.get(position);
            prefValue = c.getName() + "," + c.getId();
            return prefValue;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. Only a missing one is inflated.
            if (convertView == null) {
                convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.list_item_weather_location_result, parent, false);
            }
            // The placeholder row shows the fixed "automatic" title and description instead of
            // city data.
            if (position == 0 && cityList.size() == 0) {
                TextView name = (TextView) convertView.findViewById(android.R.id.text1);
                name.setText(R.string.pref_weather_location_automatic);
                TextView country = (TextView) convertView.findViewById(android.R.id.text2);
                country.setText(R.string.pref_weather_location_automatic_description);
            } else {
                City c = cityList.get(position);
                TextView name = (TextView) convertView.findViewById(android.R.id.text1);
                name.setText(c.getName());
                TextView country = (TextView) convertView.findViewById(android.R.id.text2);
                country.setText(c.getCountry());
            }

            return convertView;
        }

        /**
         * Shows a "locating" toast, then searches by the best location provider. The first city
         * found is broadcast by name and stored as "name,id". A null provider, a missing provider,
         * or a SecurityException gives the no-location message. An empty result or a weather error
         * gives no-data, and a connection error gives no-network. The locating toast is cancelled
         * only on success, and a null client leaves just that toast.
         */
        private void AutomaticLocation(final Context context) {
            final String provider;
            final Toast toast = Toast.makeText(ctx, context.getString(R.string.locating), Toast.LENGTH_LONG);
            toast.show();
            provider = WeatherUtil.getBestProvider(context);
            if (provider == null) {
                refreshWidgetErrorStatus(context, R.string.weather_no_location);
            } else {
                WeatherClient client = AppWeatherClient.getInstance(context).getClient();
                if (client != null) {

                    try {
                        client.searchCityByLocation(WeatherUtil.getCriteria(provider), new WeatherClient.CityEventListener() {
                            @Override
                            public void onCityListRetrieved(List<City> cities) {
                                if (cities != null && cities.size() > 0) {
                                    toast.cancel();
                                    Intent it = new Intent("set_automatic_value")
                                            .putExtra("value", cities.get(0).getName())
                                            .setPackage(context.getPackageName());
                                    getContext()
                                            .sendBroadcast(it);
                                    // Written straight to settings without passing through the
                                    // settings screen's preference listener.
                                    WeatherUtil.setWeatherLocationSetting(context, cities.get(0).getName() + "," + cities.get(0).getId());
                                } else {
                                    refreshWidgetErrorStatus(context, R.string.weather_no_data);
                                }
                            }

                            @Override
                            public void onWeatherError(WeatherLibException e) {
                                refreshWidgetErrorStatus(context, R.string.weather_no_data);
                            }

                            @Override
                            public void onConnectionError(Throwable throwable) {
                                refreshWidgetErrorStatus(context, R.string.weather_no_network);
                            }
                        });
                    } catch (LocationProviderNotFoundException e) {
                        refreshWidgetErrorStatus(context, R.string.weather_no_location);
                    } catch (SecurityException e) {
                        refreshWidgetErrorStatus(context, R.string.weather_no_location);
                    }
                }
            }
        }

        /**
         * Only shows the given string resource as a short toast.
         */
        private static void refreshWidgetErrorStatus(final Context context, final int status) {
            Toast.makeText(context, context.getString(status), Toast.LENGTH_SHORT).show();
        }
    }
}
