/*
 * Reads rows of a given class from a city database opened from the bundled raw resource through
 * MyDBFrmework helpers. findCity first checks for a table named after the class's simple name. If
 * it is absent, it logs the table names present and returns an empty list; otherwise it runs find
 * with the given where clause.
 */
package cn.britevan.hme.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.britevan.hme.R;
import cn.britevan.hme.base1.MyDBFrmework;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CityDB extends MyDBFrmework {

    /**
     * Held weakly; getRawDateBase calls get() on it at every use.
     */
    private WeakReference<Context> mContext;


    public CityDB(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
        mContext = new WeakReference<>(context);
    }

    public CityDB(Context context) {
        // Both constructors set mContext, which getRawDateBase dereferences.
        super(context, "hme1", 1);
        mContext = new WeakReference<>(context);
    }

    public <T> List<T> findCity(Class<T> c, String where) {
        // Each lookup calls getRawDateBase two or three times, and each call runs openRawDateBase
        // again.
        if (!isTableExist(getRawDateBase(), c.getSimpleName())) {
            Loggers.e("sql==" + c.getSimpleName() + " is not zai");
            List<String> temp = getTableList(getRawDateBase());
            for (int i = 0; i < temp.size(); i++) {
                Loggers.e("item==" + temp.get(i));
            }
            return new ArrayList<>();
        } else {
            Loggers.e("sql==" + c.getSimpleName() + " aaa");
            return find(getRawDateBase(), c, where);
        }
    }

    public SQLiteDatabase getRawDateBase() {
        mContext.get().getDatabasePath("test");
        // Passes the raw city resource stream, the dbs directory under the app root and the file
        // name city2.db.
        return openRawDateBase(mContext.get().getResources().openRawResource(R.raw.city), FileUtil.getAppRootDir() + "/dbs/", "/city2.db");
    }
}
