/*
 * Stores login and app state as strings in one SpConfig store, opened under SP_NAME. User and
 * Perambulator objects go through Java serialization and are then Base64-encoded with the URL-safe
 * flag. The token, last login code, location address and config text are stored as plain strings.
 * getInstance must run before any instance method, because it is the only place spConfig is
 * assigned. Each save method writes under a key that only its matching get method reads back. A
 * missing key gives "" for strings and null for objects.
 */
package com.selbero.traffic.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sannee.util.SpConfig;
import com.selbero.traffic.model.Perambulator;
import com.selbero.traffic.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * (sp工具类)
 */
public class SpUtil {
    public static final String SP_NAME = "eTraffic_PrefsFile";

    /**
     * Both statics are set together on the first getInstance call and never reset, so every caller
     * in the process shares one SpConfig store.
     */
    private static SpUtil spUtil = null;
    private static SpConfig spConfig = null;

    /**
     * Each key is shared by one save/get pair; renaming a key makes values written under the old
     * name unreadable.
     */
    private static final String EC_USER_INFO = "ec_user_info";
    private static final String EC_APP_LAST_LOGIN_INFO = "ec_last_login_info";
    private static final String IK_LOCATION_ADDR = "ik_location_addr";

    private static final String EC_USER_TOKEN = "ec_user_token";

    private static final String EC_PB_INFO = "ec_pb_info";

    private static final String EC_APP_CONFIG = "ec_config_item";

    /**
     * Every call goes through createInstance, so only the first caller's context is ever used to
     * open the store.
     */
    public static SpUtil getInstance(Context context) {
        createInstance(context, SP_NAME);
        return spUtil;
    }

    /**
     * After the first call, later calls return at the null check and ignore both context and
     * spName.
     */
    private static void createInstance(Context context, String spName) {
        if (spUtil == null) {
            spUtil = new SpUtil();
            spConfig = SpConfig.getInstance(context, spName);
        }
    }

    public Perambulator getPb() {
        Object object;
        Perambulator pb;

        pb = null;

        object = null;
        // The "" default marks "nothing saved": an empty value skips decoding and the method
        // returns null.
        String infoStr = spConfig.getString(EC_PB_INFO, "");
        if (!TextUtils.isEmpty(infoStr)) {
            // The URL_SAFE flag must match the one savePb encodes with, or the decoded bytes will
            // not form a valid object stream.
            byte[] bytes = Base64.decode(infoStr.getBytes(), Base64.URL_SAFE);

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    bytes);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                try {
                    // A missing class, corrupt stream or other IOException is only printed; object
                    // stays null and the method falls through to return null instead of throwing.
                    object = objectInputStream.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (object != null) {
                // The cast throws ClassCastException if the stored object is of another type; that
                // exception is not caught here.
                pb = (Perambulator) object;
                return pb;
            }
        }
        return pb;
    }

    /**
     * Returns false and leaves the stored value unchanged when serialization throws, for example
     * NotSerializableException for a non-serializable field. Passing null stores a serialized
     * null, which getPb later reads back as null.
     */
    public boolean savePb(Perambulator pb) {
        boolean isSuccess = false;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(pb);
            byte[] data = arrayOutputStream.toByteArray();
            String objectBase64 = new String(Base64.encode(data, Base64.URL_SAFE));
            spConfig.putString(EC_PB_INFO, objectBase64);
            // isSuccess only means that serialization finished and putString returned; the boolean
            // from putString is not checked here.
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }

    /**
     * 从SP中读取数据
     */
    public User getUser() {
        Object object;
        User user;

        user = null;

        object = null;
        // Mirrors getPb for the user key: an empty value, a failed read or a stored null all give
        // null, and the cast fails on an object of another type.
        String infoStr = spConfig.getString(EC_USER_INFO, "");
        if (!TextUtils.isEmpty(infoStr)) {
            byte[] bytes = Base64.decode(infoStr.getBytes(), Base64.URL_SAFE);

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    bytes);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                try {
                    object = objectInputStream.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (object != null) {
                user = (User) object;
                return user;
            }
        }
        return user;
    }

    /**
     * 保存token
     */
    public void saveUserToken(String token) {
        // The token is stored unencoded; getUserToken returns "" until a token has been saved.
        spConfig.putString(EC_USER_TOKEN, token);
    }

    /**
     * 获取token
     */
    public String getUserToken() {
        return spConfig.getString(EC_USER_TOKEN, "");
    }

    public void saveLastUser(String mcode) {
        // The code is stored unchanged, and getLastUser returns "" if nothing has been saved.
        spConfig.putString(EC_APP_LAST_LOGIN_INFO, mcode);
    }

    public String getLastUser() {
        return spConfig.getString(EC_APP_LAST_LOGIN_INFO, "");
    }

    /**
     * 写入SP并返回写入状态
     */
    public boolean saveUser(User user) {
        // Mirrors savePb for the user key: it returns true only after the Base64 text has been
        // handed to putString, and returns false with the old value kept when serialization fails.
        boolean isSuccess = false;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(user);
            byte[] data = arrayOutputStream.toByteArray();
            String objectBase64 = new String(Base64.encode(data, Base64.URL_SAFE));
            spConfig.putString(EC_USER_INFO, objectBase64);
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }

    public boolean setAddress(String address) {
        // Unlike saveUser, this passes putString's own result straight back to the caller.
        return spConfig.putString(IK_LOCATION_ADDR, address);
    }

    public String getAddress() {
        return spConfig.getString(IK_LOCATION_ADDR, "");
    }

    public boolean setAppConfig(String configItems) {
        // The config text is stored as given; getAppConfig returns "" when nothing has been saved.
        return spConfig.putString(EC_APP_CONFIG, configItems);
    }

    public String getAppConfig() {
        return spConfig.getString(EC_APP_CONFIG, "");
    }
}
