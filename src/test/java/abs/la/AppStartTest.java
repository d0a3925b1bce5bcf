/*
 * Boots LinenAssistantApp under Robolectric and checks that a string resource resolves. It then
 * lists sqlite_master to confirm every table DatabaseHelper should create is present. Last, it
 * stores customer 7 with product 70 and reads both back through their DB managers.
 */
package abs.la;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abs.la.dao.Customer;
import abs.la.dao.CustomerProduct;
import abs.la.db.CustomerDBManager;
import abs.la.db.CustomerProductDBManager;
import abs.la.db.DatabaseHelper;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsResourcesAndEveryTable() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LinenAssistantApp);
        assertEquals("An unexpected error occurred", LinenAssistantApp.getContext().getString(R.string.CODE_UNEXPECTED));

        DatabaseHelper helper = DatabaseHelper.getInstance();
        Set<String> tables = new HashSet<>();
        // The first getReadableDatabase call opens the file, which runs onCreate.
        // Try-with-resources closes the cursor.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // These are the 14 ORMLite table names followed by the 3 raw SQL tables.
        for (String table : new String[]{"customer", "webusercustomer", "consumptionpoint", "customerproduct",
                "counttransaction", "scantransaction", "occupationleveltransaction", "productseqchangetransaction",
                "replenishmentschedule", "repscheduledist", "uniqueitem", "packingnoteheader", "packingnoteline",
                "packingnoteitem", "conspointproduct", "repscheduleday", "webuserdepartment"}) {
            // The table name is passed as the assertion message, so a failure names the missing
            // table.
            assertTrue(table, tables.contains(table));
        }

        Customer customer = new Customer();
        customer.setCustomerId(7);
        // This assignment works only if Customer's DAO really is a CustomerDBManager.
        CustomerDBManager customers = helper.getDao(Customer.class);
        customers.create(customer);
        CustomerProduct product = new CustomerProduct(70);
        product.setCustomer(customer);
        product.setProductDescription("Sheet");
        CustomerProductDBManager products = helper.getDao(CustomerProduct.class);
        products.create(product);

        // queryForId takes a Long, so 7L finds the customer whose id was set to 7.
        assertEquals(7, customers.queryForId(7L).getCustomerId());
        // get(0) relies on product 70 being the only product linked to customer 7.
        assertEquals("Sheet", products.getProductsForCustomer(customer).get(0).getProductDescription());
    }
}
