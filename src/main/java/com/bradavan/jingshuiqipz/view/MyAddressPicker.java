/*
 * Shows three linked wheels over the AddressZoneResult area tree and, on submit, reports the
 * chosen province, city and county to a listener. The three index fields are the shared state.
 * setSelectedItem sets them before the view is built, makeCenterView builds the wheels from them,
 * the wheel listeners update them and reload the lower wheels, and onSubmit reads the final wheel
 * values. cities() and counties() always work from the current indices, so provinceIndex must be
 * right before cities are read, and cityIndex before counties are read.
 */
package com.bradavan.jingshuiqipz.view;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.bradavan.jingshuiqipz.result.AddressZoneResult.CityBean;
import com.bradavan.jingshuiqipz.result.AddressZoneResult.CountyBean;
import com.bradavan.jingshuiqipz.result.AddressZoneResult.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.picker.WheelPicker;

/** Province, city and county wheels over the cloud's area list. */
public class MyAddressPicker extends WheelPicker {
    public interface OnAddressPickListener {
        void onAddressPicked(ProvinceBean province, CityBean city, CountyBean county);
    }

    /**
     * Never null: a null list from the caller becomes an empty one.
     */
    private final List<ProvinceBean> provinces;
    private int provinceIndex, cityIndex, countyIndex;
    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private OnAddressPickListener listener;

    public MyAddressPicker(Activity activity, List<ProvinceBean> provinces) {
        super(activity);
        this.provinces = provinces == null ? new ArrayList<ProvinceBean>() : provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    /**
     * Call this before the picker is shown, because makeCenterView reads the indices only when it
     * builds the wheels. The order matters: the city is looked up in the province just chosen, and
     * the county in that city.
     */
    public void setSelectedItem(String province, String city, String county) {
        // A name that is not found gives -1, which becomes 0, the first item.
        provinceIndex = Math.max(0, indexOf(provinces, province));
        cityIndex = Math.max(0, indexOf(cities(), city));
        countyIndex = Math.max(0, indexOf(counties(), county));
    }

    @Override
    protected View makeCenterView() {
        provinceWheel = wheel(names(provinces), provinceIndex);
        cityWheel = wheel(names(cities()), cityIndex);
        countyWheel = wheel(names(counties()), countyIndex);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the province resets both lower indices to 0 first, so cities() and
                // counties() then read the first city of the new province.
                provinceIndex = newVal;
                cityIndex = 0;
                countyIndex = 0;
                setItems(cityWheel, names(cities()), 0);
                setItems(countyWheel, names(counties()), 0);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the county wheel depends on the city, so the province stays as it is and
                // just the counties reload.
                cityIndex = newVal;
                countyIndex = 0;
                setItems(countyWheel, names(counties()), 0);
            }
        });
        return row(provinceWheel, cityWheel, countyWheel);
    }

    @Override
    protected void onSubmit() {
        // The indices are read back from the wheels, so the values the user finally chose decide
        // the result.
        provinceIndex = provinceWheel.getValue();
        cityIndex = cityWheel.getValue();
        countyIndex = countyWheel.getValue();
        List<CityBean> cities = cities();
        List<CountyBean> counties = counties();
        // The size checks skip the callback when the province has no cities or the city has no
        // counties. For example, an empty province list gives cities.size() 0, so nothing is
        // reported and provinces.get is never reached.
        if (listener != null && cityIndex < cities.size() && countyIndex < counties.size()) {
            listener.onAddressPicked(provinces.get(provinceIndex), cities.get(cityIndex), counties.get(countyIndex));
        }
    }

    private List<CityBean> cities() {
        // An index past the end, such as any index when no provinces are loaded, gives an empty
        // list instead of throwing.
        List<CityBean> list = provinceIndex < provinces.size() ? provinces.get(provinceIndex).getCity() : null;
        return list == null ? new ArrayList<CityBean>() : list;
    }

    private List<CountyBean> counties() {
        List<CityBean> cities = cities();
        List<CountyBean> list = cityIndex < cities.size() ? cities.get(cityIndex).getCounty() : null;
        return list == null ? new ArrayList<CountyBean>() : list;
    }

    private static String[] names(List<?> beans) {
        String[] names = new String[beans.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(beans.get(i));
        }
        return names;
    }

    /**
     * Compares through nameOf, so a bean whose name is null matches only "", and a null name
     * argument never matches and gives -1.
     */
    private static int indexOf(List<?> beans, String name) {
        for (int i = 0; i < beans.size(); i++) {
            if (nameOf(beans.get(i)).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String nameOf(Object bean) {
        // Anything that is neither a ProvinceBean nor a CityBean is cast to CountyBean, so a bean
        // of any other type throws ClassCastException.
        String name = bean instanceof ProvinceBean ? ((ProvinceBean) bean).getName()
                : bean instanceof CityBean ? ((CityBean) bean).getName() : ((CountyBean) bean).getName();
        return name == null ? "" : name;
    }
}
