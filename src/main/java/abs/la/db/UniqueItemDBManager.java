/*
 * Loads a customer's unique items and reads each idCode in pieces. A first query gets each item's
 * id, idCode length and customer product id. Then repeated substr queries fetch the code in
 * 100000-character slices, the slices are joined, and the result is converted to bytes and passed
 * to setIdCodeAndDays. Any exception is logged, and the items completed before it are returned.
 */
package abs.la.db;

import abs.la.LaLog;
import abs.la.dao.Customer;
import abs.la.dao.LaBaseDaoImpl;
import abs.la.dao.UniqueItem;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UniqueItemDBManager extends LaBaseDaoImpl<UniqueItem, Long> {

   public UniqueItemDBManager(Class<UniqueItem> dataClass) throws SQLException {
      super(dataClass);
   }

   public UniqueItemDBManager(ConnectionSource connectionSource, Class<UniqueItem> dataClass)
         throws SQLException {
      super(connectionSource, dataClass);
   }

   public List<UniqueItem> getUniqueItemsForCustomerBuffered(Customer customer) throws SQLException {

      List<UniqueItem> uniqueItemList = new ArrayList<UniqueItem>();

      try {
         String sql = "select ui.id, length(ui.idCode), ui.customerProductId \n" +
               "from UniqueItem ui where ui.customer_id = ?";

         GenericRawResults<String[]> uniqueItemsRawResults = queryRaw(sql, String.valueOf(customer
               .getCustomerId()));

         String sliceSql = "SELECT CAST(substr(ui.idCode, ?, ?) AS TEXT)\n" +
               "FROM UniqueItem  ui WHERE ui.customer_id = ? and ui.id = ?";
         // One parameter array is reused. All four entries are overwritten before each slice
         // query.
         String[] param = new String[4];

         for (String[] result : uniqueItemsRawResults.getResults()) {

            long uniqueItemId = Long.parseLong(result[0]);
            UniqueItem uniqueItem = new UniqueItem();
            uniqueItem.setCustomer(customer);

            // This is the length as reported by the database's length() function, and it sets how
            // many slices are read.
            long idCodeLength = Long.parseLong(result[1]);
            StringBuilder idCode = new StringBuilder();

            // For a length of 250000 the starts are 1, 100001 and 200001, and the last slice
            // returns only the 50000 remaining characters. A length of 0 runs no slice query and
            // leaves the code empty.
            int batchSize = 100000;
            // substr positions are 1-based, its third argument is a length
            for (int index = 1; index <= idCodeLength; index += batchSize) {
               param[0] = String.valueOf(index);
               param[1] = String.valueOf(batchSize);
               param[2] = String.valueOf(customer.getCustomerId());
               param[3] = String.valueOf(uniqueItemId);
               GenericRawResults<String[]> idCodeSlices = queryRaw(sliceSql, param);
               for (String[] bufferPart : idCodeSlices.getResults()) {
                  idCode.append(bufferPart[0]);
               }
            }

            // String.getBytes() without an argument uses the platform's default charset.
            byte[] byteIdCode = idCode.toString().getBytes();
            uniqueItem.setId(uniqueItemId);
            uniqueItem.setIdCodeAndDays(byteIdCode);
            uniqueItem.setCustomerProductId(Long.parseLong(result[2]));
            uniqueItemList.add(uniqueItem);
         }
      } catch (Exception ex) {
         LaLog.e("UniqueItemsDBManager", ex.getMessage(), ex);
      }

      return uniqueItemList;
   }

}
