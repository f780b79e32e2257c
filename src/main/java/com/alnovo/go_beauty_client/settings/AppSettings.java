/*
 * Holds static, StorageManager-backed settings for the client: the language, tokens, the cached
 * user and the session. It also keeps a per-category cache of services. Each category's services
 * JSON is stored under the category id plus "SERVICES", and a comma-joined index of those ids is
 * stored under "SERVICES". Saving a category adds it to the index through a load-modify-store
 * pass, and clearServices walks that index to null every cached entry.
 */
package com.alnovo.go_beauty_client.settings;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.data.storage.LoadCallback;
import com.alnovo.android.base_library.storage.Serializer;
import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.LoginResponse;
import com.alnovo.go_beauty_client.network.ApiJsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettings extends AppPreferences {

   public static String getSelectedLanguage() {
      String lang = getLanguage();
      // Any value other than a case-insensitive "bg", including null, gives "en". For example,
      // "BG" becomes "bg" and "de" becomes "en".
      if (lang != null && lang.equalsIgnoreCase("bg")) {lang = "bg"; } else lang = "en";

      return lang;
   }

   public static void saveToken(String token, String type) {
      // The type string is used as the storage key, so each token type keeps a single value.
      StorageManager.putString(type, token);
   }

   /**
    * Forgets the stored credentials, so no new session is opened with them.
    */
   public static void clearSession() {
      saveCredentials(null, null);
   }

   public static void setLanguage(String lang) {
      // Writes the "language" key and also updates the running AppConfig, so the next request uses
      // the new language.
      StorageManager.putString("language", lang);
      AppConfig.getInstance().setLanguage(lang);
   }

   public static void saveUser(CardInfo user) {
      StorageManager.putValue("user", user, new Serializer<CardInfo>() {
         @Override
         public String serialize(CardInfo value) {
            try {
               // If serializing fails, null is stored for "user" instead of an exception being
               // thrown.
               return ApiJsonMapper.serializeUser(value);
            } catch (IOException e) {
               e.printStackTrace();
            }
            return null;
         }
      }, true);
   }

   public static void saveSession(ApiResponse response) {
      if (response != null) {
         try {
            // The user is saved only after a successful parse. If the parse throws, the method
            // returns early and leaves the stored user as it was.
            LoginResponse session = ApiJsonMapper.parseSession(response);
            if (session != null) {
               StorageManager.setSessionId(session.getSessionId());
               // Result is swapped from the raw response body to the parsed user so saveUser below
               // can cast it to CardInfo.
               response.result = session.getUser();
            }
         } catch (IOException e) {
            e.printStackTrace();
            return;
         }

         saveUser((CardInfo) response.result);
      }
   }

   public static void loadUser(final DataCallback<CardInfo> callback) {
      if(callback == null) return;

      // loadInBackground turns the stored string into a CardInfo and onResult passes it to the
      // caller. A parse failure reaches the callback as null.
      StorageManager.getValue("user", new LoadCallback<CardInfo>() {
         @Override
         public void onResult(CardInfo value) {
            deliver(value);
         }

         private void deliver(CardInfo result) {
            callback.onData(result);
         }

         @Override
         public CardInfo loadInBackground(String storedValue) {
            return fromString(storedValue);
         }

         private CardInfo fromString(String json) {
            try {
               // The stored JSON is wrapped as a status-200 ApiResponse so it can go through the
               // same parser used for network responses.
               return ApiJsonMapper.parseUser(new ApiResponse(json, 200));
            } catch (IOException e) {
               e.printStackTrace();
            }
            return null;
         }
      }, true);
   }

   private static void storeCategoryIndex(List<String> categoryIds) {
      StorageManager.putValue("SERVICES", categoryIds, new Serializer<List<String>>() {
         @Override
         public String serialize(List<String> value) {

            // A null or empty list stores null, which loadCategoryIndex reads back as null rather
            // than as an empty list.
            if(ListUtils.isEmpty(value)) {
               return null;
            }

            StringBuilder sb = new StringBuilder();
            if(value.size() > 1) {
               for (int i = value.size() - 1; i > 0 ; i--) {
                  sb.append(value.get(i));
                  sb.append(",");
               }
            }
            sb.append(value.get(0));

            return sb.toString();
         }
      }, false);
   }

   private static void loadCategoryIndex(final DataCallback<ArrayList<String>> callback) {
      StorageManager.getValue("SERVICES", new LoadCallback<ArrayList<String>>(){

         @Override
         public void onResult(ArrayList<String> value) {
            deliver(value);
         }

         private void deliver(ArrayList<String> result) {
            callback.onData(result);
         }

         @Override
         public ArrayList<String> loadInBackground(String storedValue) {
            return parseCategoryIds(storedValue);
         }

         private ArrayList<String> parseCategoryIds(String joined) {
            if(joined != null) {
               // Ids are split on commas, so an id containing a comma would come back as several
               // entries.
               String[] categoryIds = joined.split(",");
               return new ArrayList<>(Arrays.asList(categoryIds));
            }
            return null;
         }
      }, false);
   }

   /**
    * Add appends without checking for duplicates, so saving a category twice lists it twice.
    * Remove drops only the first match. A list emptied by removal is stored as null.
    */
   private static void updateCategoryIndex(final String categoryId, final boolean add) {
      loadCategoryIndex(new DataCallback<ArrayList<String>>() {
         @Override
         public void onData(ArrayList<String> value) {
            deliver(value);
         }

         private void deliver(ArrayList<String> result) {
            if(add) {
               if(result == null) {
                  result = new ArrayList<>();
               }
               result.add(categoryId);
            } else {
               if(result != null) {
                  result.remove(categoryId);
               }
            }
            storeCategoryIndex(result);
         }

      });
   }

   public static void saveServicesFor(String categoryId, String data) {
      if(categoryId == null) return;

      // For category "42" the payload lives under "42SERVICES". The index is then updated so
      // clearServices can find this key later.
      StorageManager.putString(categoryId + "SERVICES", data, false);
      updateCategoryIndex(categoryId, true);

   }

   public static void loadServicesFor(String categoryId, final DataCallback<List<AppService>> callback) {
      if(categoryId == null || callback == null) return;

      StorageManager.getStringCached(categoryId + "SERVICES", new LoadCallback<String>() {
         @Override
         public void onResult(String value) {
            deliver(value);
         }

         private void deliver(String result) {
            // A missing entry gives the callback null; otherwise the JSON is parsed into
            // AppService objects.
            callback.onData(result != null ? RequestJsonBuilder.parseAppServices(result) : null);
         }
      }, false);
   }

   public static void clearServices(final Runnable callback) {
      loadCategoryIndex(new DataCallback<ArrayList<String>>() {
         @Override
         public void onData(ArrayList<String> value) {
            deliver(value);
         }

         // Each listed category's payload is nulled, then the index itself. The callback runs only
         // after both steps, inside the load callback.
         private void deliver(ArrayList<String> result) {
            if(result != null) {
               for (String categoryId: result ) {
                  StorageManager.putString(categoryId + "SERVICES", null, false);
               }
            }
            storeCategoryIndex(null);
            if(callback != null) {
               callback.run();
            }
         }
      });
   }

   /**
    * A single-method hook through which the asynchronous loaders above hand back their result,
    * which may be null.
    */
   public interface DataCallback<T> {
      void onData(T data);
   }
}
