/*
 * Checks that the home tab's temperature comes from the backend's weather for where the phone is.
 * Each test adds a city and its weather to the shared backend state. The phone's place comes
 * either from a GPS fix simulated on the shadow location manager or, with location off, from a
 * last fix cached under TerminusLocation's class name. temperatureShown launches MainActivity and
 * polls DefaultPassFragment until the temperature text appears.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.DefaultPassFragment;
import com.dorsario.stubs.backend.BackendState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home tab shows the weather of where the phone is (LocationHelper → WeatherLoader → /Life/Weather). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherJobsTest {

    /**
     * The backend state shared by the class. Cities and weather added to it stay there for later
     * tests.
     */
    private static BackendState state;

    @BeforeClass
    public static void backend() {
        state = TestServer.get().state;
    }

    @Before
    public void signedIn() {
        // Both location permissions are granted before sign-in, so the app may query the location
        // manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        Accounts.signIn();
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Weather the backend's weather source holds for a city. */
    static void weather(String city, String temperature, String name) {
        // Keys and nesting follow the weather answer the app reads; LinkedHashMap keeps the fields
        // in order.
        Map<String, Object> today = new LinkedHashMap<>();
        today.put("Temperature", temperature);
        today.put("WeatherId", 1);
        today.put("WeatherName", name);
        today.put("Weekday", "Mon");
        today.put("CarLimit", new ArrayList<>());
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("CityName", city);
        w.put("Today", today);
        w.put("Forecast", new ArrayList<>());
        // Stored by city name, which must match the name used in addCity.
        state.weather.put(city, w);
    }

    static String temperatureShown() {
        MainActivity main = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TextView[] t = new TextView[1];
        // Polls, with 8000 as its limit, until the fragment and its temperature view exist. Both
        // tests use temperatures below zero, so any text not starting with "-" keeps the wait
        // going.
        Phone.until(() -> {
            DefaultPassFragment pass = LinkJobsTest.find(main.getSupportFragmentManager(), DefaultPassFragment.class);
            t[0] = pass == null || pass.getView() == null ? null : (TextView) pass.getView().findViewById(R.id.tv_weather_temperature);
            return t[0] != null && t[0].getText().toString().startsWith("-");
        }, 8000);
        return t[0].getText().toString();
    }

    @Test
    public void theHomeTabShowsTheWeatherWhereThePhoneIs() {
        // The simulated fix below uses the same coordinates this city is added with.
        state.addCity("Punta Arenas", -53.16, -70.91);
        weather("Punta Arenas", "-3°", "Snow flurry");
        locationManager().setLocationEnabled(true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-53.16);
        here.setLongitude(-70.91);
        here.setTime(System.currentTimeMillis());
        locationManager().simulateLocation(here);

        assertEquals("-3°", temperatureShown());
    }

    @Test
    public void withLocationOffThePlaceOfTheLastFixIsUsed() {
        state.addCity("Ushuaia", -54.80, -68.30);
        weather("Ushuaia", "-7°", "Snow flurry");
        // The cached last fix is stored as "latitude,longitude" under TerminusLocation's class
        // name, matching the city's coordinates.
        CacheManager.getInstance().put(TerminusLocation.class.getName(), "-54.80,-68.30");
        // With location disabled, only the cached place can lead to Ushuaia's weather.
        locationManager().setLocationEnabled(false);

        assertEquals("-7°", temperatureShown());
    }
}
