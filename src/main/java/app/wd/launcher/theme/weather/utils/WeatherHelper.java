/*
 * Fetches current weather and the forecast through the shared AppWeatherClient and reports each
 * status and result to the registered WeatherObserver callbacks. updateWeather chooses a location:
 * a stored manual location id, or else a city found from the device's best location provider on
 * LauncherApp.workerHandler. It then issues one current-conditions request and one forecast
 * request. A static RESULT records the latest status and blocks a second update while it is
 * LOADDING. The alarm broadcast handled by onReceive arrives only while at least one observer
 * keeps the receiver registered.
 */
package app.wd.launcher.theme.weather.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.weather.location.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气数据管理类
 */
public class WeatherHelper extends BroadcastReceiver {

	/**
	 * 更新当前天气
	 */
	public interface WeatherObserver {
		public void onCurrentWeatherUpdated(RESULT result, CurrentWeather weather);
		public void onForecastWeatherUpdated(RESULT result, WeatherForecast weather);
	}

	/**
	 * Status passed to observers with each callback; UNKOWN is the starting value and LOADDING
	 * marks a fetch in progress.
	 */
	public enum RESULT {
		UNKOWN,
		LOADDING,
		RETRY,
		FAILED_PERMISSION,
		FAILED_WEATHER_ERR,
		FAILED_CONN,
		FAILED_NO_CITY,
		FAILED_NO_PROVIDER,
		SUCESSED
	}

	private static final boolean DEG = false;
	private static WeatherHelper sSelf;
	private static String TAG = "WeatherHelper";
	private Context mCt;
	private List<WeatherObserver> mWeatherObserverList;
	private CurrentWeather mCurrentWeather;
	private WeatherForecast mWeatherForecast;
	private boolean mRegistered;
	private IntentFilter mFilter;
	public static final String RESULT_VALUE = "Status";
	/**
	 * Static, so the status is shared by every request path; with two requests in flight,
	 * whichever callback runs last decides the stored value.
	 */
	private static RESULT mResult = RESULT.UNKOWN;
	public static final String ACTION_ALARM_UPDATE_WEATHER = "app.wd.launcher.action.ACTION_ALARM_UPDATE_WEATHER";


	public static WeatherHelper getInstance(Context context) {
		if (sSelf == null) {
			sSelf = new WeatherHelper(context);
		}
		return sSelf;

	}
	private WeatherHelper(Context context) {
		mCt = context.getApplicationContext();
		mFilter = new IntentFilter(ACTION_ALARM_UPDATE_WEATHER);
		mWeatherObserverList = new ArrayList<>();
		initWeatherData();
	}

	private void register() {
		if (mCt != null && !mRegistered) {
			mCt.registerReceiver(this, mFilter);
			mRegistered = true;
		}
	}

	private void unRegister() {
		if (mCt != null && mRegistered) {
			mCt.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	/**
	 * The receiver is registered when the list grows to one observer and unregistered when it
	 * shrinks to zero. Adding the same observer twice stores it twice, so it is notified twice and
	 * needs two removals before the receiver is dropped.
	 */
	public void addWeatherObserver(WeatherObserver o) {
		mWeatherObserverList.add(o);
		if (mWeatherObserverList.size() == 1) {
			register();
		}
	}

	public void removeWeatherObserver(WeatherObserver o) {
		mWeatherObserverList.remove(o);
		if (mWeatherObserverList.size() == 0) {
			unRegister();
		}
	}

	private void initWeatherData() {
		// An update runs only when AppWeatherClient stores no current weather and no earlier
		// attempt has moved mResult away from UNKOWN; the alarm is scheduled either way.
		if (AppWeatherClient.getInstance(mCt).getCurrentWeather() == null && mResult == RESULT.UNKOWN) {
			updateWeather();
		}
		AlarmHelper.rescheduleAlarm(mCt,ACTION_ALARM_UPDATE_WEATHER);
	}

	private static boolean hasWeatherData(Context context) {
		CurrentWeather weatherInfo = AppWeatherClient.getInstance(context).getCurrentWeather();
		WeatherForecast forecast = AppWeatherClient.getInstance(context).getForecast();
		return weatherInfo != null && forecast != null;
	}

	/**
	 * Replays the cached results to one observer as SUCESSED; no callback is made for a result
	 * that has not arrived yet.
	 */
	public void loadCacheWeather(WeatherObserver o) {
		if (mCurrentWeather != null) {
			o.onCurrentWeatherUpdated(RESULT.SUCESSED, mCurrentWeather);
		}
		if (mWeatherForecast != null) {
			o.onForecastWeatherUpdated(RESULT.SUCESSED, mWeatherForecast);
		}
	}

	public boolean hasCacheCurrentWeather() {
		return mCurrentWeather != null;
	}

	public boolean hasCacheForecastWeather() {
		return mWeatherForecast != null;
	}

	public void updateWeather() {
		// While a fetch is LOADDING, further calls return at once; otherwise every observer is
		// told LOADDING, with null weather, before any request starts.
		if (mResult == RESULT.LOADDING) {
			return;
		}
		mResult = RESULT.LOADDING;
		// Observers must not add or remove observers from inside a callback, because the list is
		// iterated directly here and in every callback, and an ArrayList changed during iteration
		// can throw ConcurrentModificationException.
		for (WeatherObserver observer : mWeatherObserverList) {
			observer.onCurrentWeatherUpdated(mResult, null);
		}

		// An empty woeid means no manual location is set, so the city is found from the device
		// location; a non-empty id is used directly.
		String woeid = WeatherLocationPreference.getWoeidFromValue(WeatherUtil.getWeatherLocationSetting(mCt)); //获取woeid（手动设置位置）
		if (TextUtils.isEmpty(woeid)) { //自动定位
			final String provider = WeatherUtil.getBestProvider(mCt);
			if (provider == null) {
				//TODO 提示用户没有位置提供者
				mResult = RESULT.FAILED_NO_CITY;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onCurrentWeatherUpdated(mResult, null);
				}
				return;
			}
			final WeatherClient weatherClient = AppWeatherClient.getInstance(mCt).getClient();
			if (weatherClient != null) {
				// The city search is posted to the worker handler, and only the first matching
				// city id from the listener below is used for the weather request.
				LauncherApp.workerHandler.post(new Runnable() {

					@Override
					public void run() {
						// Exceptions thrown while starting the search are mapped to statuses:
						// LocationProviderNotFoundException becomes FAILED_NO_PROVIDER and
						// SecurityException becomes FAILED_PERMISSION, and no weather request
						// follows.
						try {
							weatherClient.searchCityByLocation(WeatherUtil.getCriteria(provider), new WeatherClient.CityEventListener() {
								@Override
								public void onCityListRetrieved(List<City> cities) {
									if (cities != null && cities.size() > 0) {//如果有匹配的
										updateWeather(mCt, cities.get(0).getId());
									} else {
										mResult = RESULT.FAILED_NO_CITY;
										for (WeatherObserver observer : mWeatherObserverList) {
											observer.onCurrentWeatherUpdated(mResult, null);
										}
									}
								}

								@Override
								public void onWeatherError(WeatherLibException e) {
                                    // TODO 提示用户请求天气错误
									mResult = RESULT.FAILED_WEATHER_ERR;
									for (WeatherObserver observer : mWeatherObserverList) {
										observer.onCurrentWeatherUpdated(mResult, null);
									}
								}

								@Override
								public void onConnectionError(Throwable throwable) {
									// TODO 提示用户网络错误
									mResult = RESULT.FAILED_CONN;
									for (WeatherObserver observer : mWeatherObserverList) {
										observer.onCurrentWeatherUpdated(mResult, null);
									}
								}
							});
						} catch (LocationProviderNotFoundException e) {
							mResult = RESULT.FAILED_NO_PROVIDER;
							for (WeatherObserver observer : mWeatherObserverList) {
								observer.onCurrentWeatherUpdated(mResult, null);
							}
							return;
						}catch (SecurityException e) {
							mResult = RESULT.FAILED_PERMISSION;
							for (WeatherObserver observer : mWeatherObserverList) {
								observer.onCurrentWeatherUpdated(mResult, null);
							}
							return;
						}
					}
				});
			} else {
                // TODO 提示用户天气客户端异常
				mResult = RESULT.FAILED_WEATHER_ERR;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onCurrentWeatherUpdated(mResult, null);
				}
				return;
			}
		} else {
			updateWeather(mCt, woeid);
		}
	}

	/**
	 * Requests both current conditions and the forecast for one location id. Current results go to
	 * onCurrentWeatherUpdated and forecast results to onForecastWeatherUpdated, so an observer can
	 * get SUCESSED for one and a failure for the other.
	 */
	private void updateWeather(final Context ctx,String woeid) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
		WeatherClient weatherClient = AppWeatherClient.getInstance(ctx).getClient();
		if (weatherClient == null) {
			mResult = RESULT.FAILED_WEATHER_ERR;
			for (WeatherObserver observer : mWeatherObserverList) {
				observer.onCurrentWeatherUpdated(mResult, null);
			}
			return;
		}
		// The shared config is changed in place and pushed to the client before the requests, so
		// the requests below use 3 results, 7 forecast days and imperial units.
		WeatherConfig config = AppWeatherClient.getInstance(ctx).getConfig();
		config.ApiKey = Const.ApiKeys.API_KEY_OPEN_WEATHER_MAP;
		prefs.getString(ctx.getString(R.string.pref_key_temp_unit), "F");//获取华氏或摄氏度
		config.maxResult = 3; // 返回3条记录
		config.numDays = 7; // 返回未来7天
		config.unitSystem = WeatherConfig.UNIT_SYSTEM.I; // Set the WeatherService to use IMPERIAL system
		weatherClient.updateWeatherConfig(config);
		WeatherRequest request = new WeatherRequest(woeid);

		//当前的天气对象
		weatherClient.getCurrentCondition(request, new WeatherClient.WeatherEventListener() {
			@Override
			public void onWeatherRetrieved(CurrentWeather weather) {
				mResult = RESULT.SUCESSED;
				// Cached here so loadCacheWeather can replay it to observers added later.
				mCurrentWeather = weather;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onCurrentWeatherUpdated(mResult, weather);
				}
			}

			@Override
			public void onWeatherError(WeatherLibException e) {
                // TODO 提示用户天气获取失败
				mResult = RESULT.FAILED_WEATHER_ERR;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onCurrentWeatherUpdated(mResult, null);
				}
			}

			@Override
			public void onConnectionError(Throwable throwable) {
                // TODO 提示用户网络错误
				mResult = RESULT.FAILED_CONN;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onCurrentWeatherUpdated(mResult, null);
				}
			}
		});

		//未来的天气对象
		weatherClient.getForecastWeather(request, new WeatherClient.ForecastWeatherEventListener() {
			@Override
			public void onWeatherRetrieved(WeatherForecast forecast) {
				mResult = RESULT.SUCESSED;
				mWeatherForecast = forecast;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onForecastWeatherUpdated(mResult, forecast);
				}
			}

			@Override
			public void onWeatherError(WeatherLibException e) {
				mResult = RESULT.FAILED_WEATHER_ERR;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onForecastWeatherUpdated(mResult, null);
				}
			}

			@Override
			public void onConnectionError(Throwable throwable) {
				mResult = RESULT.FAILED_CONN;
				for (WeatherObserver observer : mWeatherObserverList) {
					observer.onForecastWeatherUpdated(mResult, null);
				}
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_ALARM_UPDATE_WEATHER.equals(intent.getAction())) {
			// The sender sets the starting status. An intent without the extra sets mResult to
			// null, which still passes the LOADDING check, while an extra of LOADDING makes
			// updateWeather return without fetching.
			RESULT result = (RESULT) intent.getSerializableExtra(RESULT_VALUE);
			mResult = result;
			updateWeather();
			AlarmHelper.rescheduleAlarm(mCt,ACTION_ALARM_UPDATE_WEATHER);
		}
	}
}
