/*
 * Stores two settings in the private "baseurl" preferences file: a base URL string under
 * "SanddyBaseUrl" and a boolean tester flag under "Tester". The setters write with apply(), so a
 * getter in this process sees the new value at once while the disk write happens later.
 */
package nl.bradatec.sanddbuddy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseUrlPrefs {

   public static void setBaseUrl(Context context, String baseUrl) {
         SharedPreferences sp = context.getSharedPreferences("baseurl", context.MODE_PRIVATE);

         SharedPreferences.Editor editor = sp.edit();
         editor.putString("SanddyBaseUrl", baseUrl);
         editor.apply();
   }
 
   public static String getBaseUrl(Context context) {
       
       // default
       String defaultBaseUrl = "https://www.cluster.example/API_PATH_TOKEN/api/v1/sitecore/";

       SharedPreferences sp = context.getSharedPreferences("baseurl", context.MODE_PRIVATE);
       // Until setBaseUrl has stored a value, the default URL above is returned.
       return(sp.getString("SanddyBaseUrl", defaultBaseUrl));
   }  
   
   
   public static void setTester(Context context, boolean t) {

       SharedPreferences sp = context.getSharedPreferences("baseurl", context.MODE_PRIVATE);
       
       SharedPreferences.Editor editor =  sp.edit();
       editor.putBoolean("Tester", t);
       editor.apply();
       
   }    
 
   public static boolean isTester(Context context) {
       
       boolean tester = false;

       SharedPreferences sp = context.getSharedPreferences("baseurl", context.MODE_PRIVATE);
       // Returns false until setTester has stored a value.
       return(sp.getBoolean("Tester", tester));
   }     
   
}
