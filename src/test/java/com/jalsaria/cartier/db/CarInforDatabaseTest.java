/*
 * Walks the bundled car database, opened with the Robolectric application, from brand to series to
 * model. Level 1 gives brands, and each deeper level is reached by passing the parent entry's id
 * with the level number. It then reads one model's attributes by its name.
 */
package com.jalsaria.cartier.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalsaria.cartier.model.CarAttriesModel;
import com.jalsaria.cartier.model.CarType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CarInforDatabaseTest {

    @Test
    public void walksBrandSeriesAndModelsOfTheBundledDatabase() {
        CarInforDatabase database = new CarInforDatabase(RuntimeEnvironment.getApplication());

        // Level 1 lists the brands; the series of Audi are asked for with its id and level 2.
        CarType audi = find(database.getLocations(1), "奥迪");
        CarType a4l = find(database.getChildLocations(audi.id, 2), "奥迪A4L");
        ArrayList<CarType> models = database.getChildLocations(a4l.id, 3);
        assertEquals(2, models.size());
        // Each model returned at level 3 carries the id of the series it was listed under as its
        // parent.
        assertEquals(a4l.id, models.get(0).parent);

        // Attributes are looked up by the model's name string alone, without brand, series or id.
        CarAttriesModel attris = database.getCarAttris("2015款 35TFSI 自动标准型");
        assertEquals("30.28", attris.getEvalPrice());
        assertEquals("国五", attris.getEmmissionStandard());
        assertArrayEquals(new String[] {"ABS防抱死", "倒车雷达", "定速巡航", "自动空调", "电动天窗"},
                attris.getEquipments());
    }

    private static CarType find(ArrayList<CarType> list, String name) {
        for (CarType car : list) {
            if (car.name.equals(name)) {
                return car;
            }
        }
        // assertTrue with false fails the test with the missing name and the whole list; the
        // return below it only satisfies the compiler.
        assertTrue(name + " missing from " + list, false);
        return null;
    }
}
