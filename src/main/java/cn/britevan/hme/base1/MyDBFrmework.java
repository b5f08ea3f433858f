/*
 * Maps plain objects to SQLite tables by reflection: a class's simple name is the table, its
 * non-final declared fields are the columns, and "id" is an autoincrement primary key. add checks
 * that the table exists, creating it from the object's current field values if it is missing, and
 * then inserts a row. remove deletes by id or by matching every field, modify updates by id, and
 * find builds objects with the no-arg constructor and fills primitive and String fields by column
 * name. Statements are built by string concatenation, with values written out by getSqlValue. The
 * operations and the overloads that take a database close it when they finish. openRawDateBase
 * instead copies a prebuilt database file out of a stream and opens it.
 */
package cn.britevan.hme.base1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyDBFrmework extends SQLiteOpenHelper{

    /**
     * No cursor factory is passed, so queries use the default cursor.
     */
    public MyDBFrmework(Context context, String name, int version) {
        super(context, name, null,version);
    }

    /**
     * Nothing is created here; tables appear on demand when add calls createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * A version increase leaves existing tables exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the database from the stream to distPath/distDbName if it does not
     * exist yet, then opens it.
     */
    public SQLiteDatabase openRawDateBase(InputStream inputStream,String distPath,String distDbName) {

        File rootPath = new File(distPath);
        if (!rootPath.exists() || !rootPath.isDirectory()) {
            rootPath.mkdirs();
        }
        String path1 = distPath+"/"+distDbName;
        File f = new File(path1);
        // Copies only when the target file is absent; an existing file is opened as it is,
        // whatever the stream holds.
        if (!f.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
                byte[] buff = new byte[8000];
                int count = -1;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = inputStream.read(buff)) > 0) {
                    fos.write(buff, 0, count);
                }
                // If read or write throws, neither stream is closed; the partial file is deleted
                // below so that it is copied again next time.
                fos.close();
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                f.delete();
                return null;
            }
        }
        // openOrCreateDatabase creates an empty database when the file is still missing.
        SQLiteDatabase sqliteDB = 
                SQLiteDatabase.openOrCreateDatabase(f, null);
        return sqliteDB;
    }
    
    
    private boolean isTableExist(String tableName){
        boolean result = false;
        // sqlite_master lists tables, indexes, views and triggers, so an index or view with this
        // name also counts as existing.
        String sql = "select * from sqlite_master where name=?";
        Cursor c = this.getReadableDatabase().rawQuery(sql, new String[]{tableName});
        if(c.getCount() != 0){
            result = true;
        }
        c.close();
        // Closes the helper's database after the query; the next getWritableDatabase call opens it
        // again.
        getReadableDatabase().close();
        return result;
    }
    
    public boolean isTableExist(SQLiteDatabase sqLiteDatabase,String tableName){
        boolean result = false;
        String sql = "select * from sqlite_master where name=?";
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{tableName});
        if(c.getCount() != 0){
            result = true;
        }
        c.close();
        // The passed database is closed here, so the caller cannot keep using it afterwards.
        sqLiteDatabase.close();
        return result;
    }
    
    public List<String> getTableList(SQLiteDatabase sqLiteDatabase){
        String sql = "select * from sqlite_master";
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        List<String> temp = new ArrayList<String>();
        
        // Each row becomes "col:value," for every sqlite_master column, such as
        // "type:table,name:Note,tbl_name:Note,rootpage:2,sql:CREATE TABLE ...,".
        while(c.moveToNext()){
            String key ="";
            for(int i=0;i<c.getColumnCount();i++){
                key += c.getColumnName(i)+":"+ c.getString(i)+",";
            }
            temp.add(key);
        }
        c.close();
        sqLiteDatabase.close();
        return temp;
    }
    
    /**
     * Column types come from the runtime values. For a class Note with id=0, title="a" and
     * stars=3, this builds "CREATE TABLE IF NOT EXISTS Note (id INTEGER PRIMARY KEY
     * AUTOINCREMENT,title text,stars integer)". Column order follows HashMap iteration, not
     * declaration order.
     */
    private boolean createTable(Object object){
        boolean result = false;
        String sqlSub = "";
        HashMap<String, Object> map = ObjectToHashMap(object);
        if(map.size()!=0){
            Iterator<String> iter = map.keySet().iterator();    
            while (iter.hasNext()) {    
                String key = iter.next();
                // id is left out because it is always declared as the primary key.
                if("id".equals(key)){
                    continue;
                }
                
                sqlSub+=","+key+" "+getType(map.get(key));
            }
            // An object whose only field is id builds no table and returns false.
            if(!"".equals(sqlSub)){
                String createTableSql = "CREATE TABLE IF NOT EXISTS "+object.getClass().getSimpleName()+" (id INTEGER PRIMARY KEY AUTOINCREMENT"+sqlSub+")";
                Log.e("zwz", "createTable "+createTableSql);
                SQLiteDatabase db =this.getWritableDatabase();
                db.execSQL(createTableSql);
                db.close();
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Maps each non-final declared field name to its value.
     */
    private HashMap<String,Object> ObjectToHashMap(Object obj){  
        HashMap<String,Object>map=new HashMap<String,Object>();  
        // getDeclaredFields covers only this class, not its superclasses, and includes non-final
        // static fields; primitive values come back boxed.
        Field[] params = obj.getClass().getDeclaredFields();  
        for (Field param : params) {  
            if (!Modifier.isFinal(param.getModifiers())) {  
                param.setAccessible(true);  
                try {  
                    map.put(param.getName(), param.get(obj));  
                } catch (IllegalAccessException e) {  
                    e.printStackTrace();  
                } catch (IllegalArgumentException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        return map;  
    }
    
    /**
     * A null value fails every instanceof check and falls to "text".
     */
    private String getType(Object object){
        if(object instanceof Double){
            return "double";
        }else if(object instanceof Float){
            return "float";
        }else if(object instanceof String){
            return "text";
        }else if(object instanceof Integer){
            return "integer";
        }else if(object instanceof Long){
            return "integer";
        }else if(object instanceof Boolean){
            // Booleans are stored as integers, matching the 1/0 from getSqlValue and the non-zero
            // test in find.
            return "integer";
        }else{
            return "text";
        }
    }
    
    private String getSqlValue(Object object){
        if(object instanceof Double){
            return object.toString();
        }else if(object instanceof Float){
            return object.toString();
        }else if(object instanceof String){
            // Single quotes are doubled, so O'Neil becomes 'O''Neil'.
            return "'"+object.toString().replace("'", "''")+"'";
        }else if(object instanceof Integer){
            return object.toString();
        }else if(object instanceof Long){
            return object.toString();
        }else if(object instanceof Boolean){
        		if((Boolean)object==true){
        			return "1";
        		}else{
        			return "0";
        		}
        }else if(object == null){
            return "NULL";
        }else{
			// Other values are stored as quoted text.
			return "'" + object.toString().replace("'", "''") + "'";
        }
    }
    
    /**
     * Unlike getSqlValue, this returns the bare toString with no quoting or escaping; a null
     * argument throws NullPointerException.
     */
    private String getValue(Object object){
        if(object instanceof Double){
            return object.toString();
        }else if(object instanceof Float){
            return object.toString();
        }else if(object instanceof String){
            return ""+object.toString();
        }else if(object instanceof Integer){
            return object.toString();
        }else if(object instanceof Long){
            return object.toString();
        }else{
            return ""+object.toString();
        }
    }
    
    /**
     * Only non-final declared fields count, so a final id field makes this return false.
     */
    private boolean haveFieldName(Object obj,String name){
        Field[] params = obj.getClass().getDeclaredFields();  
        for (Field param : params) {  
            if (!Modifier.isFinal(param.getModifiers())) {  
                param.setAccessible(true);  
                if(param.getName().equals(name)){
                    return true;
                }
            }  
        }  
        return false;
    }
    
    /**
     * Returns null when the field is missing or unreadable, or when its value is null.
     */
    private Object getFieldValue(Object obj,String fieldName ){
        Object result = null;
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(obj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public boolean add(Object object){
        boolean result = false;
        
        // Short-circuit: createTable runs only when no table with the class's simple name exists.
        if(isTableExist(object.getClass().getSimpleName())||createTable(object)){
            String sqlField = "";
            String sqlValue = "";
            HashMap<String, Object> map = ObjectToHashMap(object);
            if(map.size()!=0){
                Iterator<String> iter = map.keySet().iterator();    
                while (iter.hasNext()) {    
                    String key = iter.next();
                    if("id".equals(key)){
                        continue;
                    }
                    
                    sqlField+=","+key;
                    sqlValue+=","+getSqlValue(map.get(key));
                }
                if(!"".equals(sqlValue)){
                    // Strips the leading comma from both lists. For Note{title="a", stars=3} this
                    // gives INSERT INTO Note (title,stars) VALUES ('a',3), and AUTOINCREMENT
                    // supplies id.
                    sqlField = sqlField.substring(1);
                    sqlValue = sqlValue.substring(1);
                    String addSql = "INSERT INTO "+object.getClass().getSimpleName()+" ("+sqlField+") VALUES ("+sqlValue+")";
                    Log.e("zwz", "add "+addSql);
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.execSQL(addSql);
                    db.close();
                    result =true;
                }
            }
        }
        return result;
    }
    
    public boolean remove(Object object){
        boolean result = false;
        // Without an id field, the WHERE clause ANDs every field together.
        if(!haveFieldName(object, "id")){
            String sqlValue = "";
            HashMap<String, Object> map = ObjectToHashMap(object);
            if(map.size()!=0){
                Iterator<String> iter = map.keySet().iterator();    
                while (iter.hasNext()) {    
                    String key = iter.next();
                    Object value = map.get(key);
                    // A null field uses IS NULL because "= NULL" never matches in SQL. title="a",
                    // note=null gives "title='a' AND note IS NULL".
                    sqlValue+=" AND "+key+(value == null ? " IS NULL" : "="+getSqlValue(value));
                }
                if(!"".equals(sqlValue)){
                    sqlValue = sqlValue.substring(" AND ".length());
                    String deleteSql = "DELETE FROM "+object.getClass().getSimpleName()+" WHERE "+sqlValue;
                    Log.e("zwz", "remove "+deleteSql);
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.execSQL(deleteSql);
                    db.close();
                    return true;
                }
            }
        }else{
            // With an id field, only id selects the row and the other fields are ignored; true
            // comes back even when no row matched.
            String deleteSql = "DELETE FROM "+object.getClass().getSimpleName()+" WHERE id="+getFieldValue(object, "id").toString();
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteSql);
            db.close();
            return true;
        }
        
        
        return result;
    }
    
    public boolean modify(Object object){
        boolean result = false;
        // Objects without a non-final id field are never updated and return false.
        if(haveFieldName(object, "id")){
            String sqlValue = "";
            HashMap<String, Object> map = ObjectToHashMap(object);
            if(map.size()!=0){
                Iterator<String> iter = map.keySet().iterator();    
                while (iter.hasNext()) {    
                    String key = iter.next();
                    // id is included in SET as well, assigned its current value, as in UPDATE Note
                    // SET id=5,title='b' WHERE id=5.
                    sqlValue+=","+key+"="+getSqlValue(map.get(key));
                }
                if(!"".equals(sqlValue)){
                    sqlValue = sqlValue.substring(1);
                    String updateSql = "UPDATE "+object.getClass().getSimpleName()+" SET "+sqlValue+" WHERE id="+getFieldValue(object, "id").toString();
                    Log.e("zwz", "modify "+updateSql);
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.execSQL(updateSql);
                    db.close();
                    result =true;
                }
            }
        }
        return result;
    }
    
    public <T>List<T> find(Class<T> cls,String whereSql){
        
        // Opens the writable database, which the overload closes when it finishes.
        return find(this.getWritableDatabase(),cls, whereSql);
    }
    
    public <T>List<T> find(SQLiteDatabase sqLiteDatabase,Class<T> cls,String whereSql){
        List<T> result = new ArrayList<T>();
        try {
            String selectSql = "SELECT * FROM "+cls.getSimpleName();
            // whereSql is appended as raw SQL, so the caller passes a complete condition such as
            // "stars>3".
            if(whereSql!=null&&!"".equals(whereSql)){
                selectSql+=" WHERE "+whereSql;
            }
            Cursor cursor = sqLiteDatabase.rawQuery(selectSql, null);
            
            while (cursor.moveToNext()) {
                // Needs an accessible no-arg constructor; on failure the exception is caught and
                // the objects built so far are returned.
                T i = cls.newInstance();
                result.add(i);
                Field[] fields = i.getClass().getDeclaredFields();  
                for (Field param : fields) {  
                    if (!Modifier.isFinal(param.getModifiers())) {  
                        param.setAccessible(true);
                        // Fields without a matching column keep their default values.
                        if(cursor.getColumnIndex(param.getName()) < 0){
                            continue;
                        }
                        // Fields are matched by primitive type name or String; boxed types such as
                        // Integer and any other types are left unset.
                        if("double".equals(param.getType().getSimpleName())){
                            // getColumnIndex returns -1 for a field with no matching column; such
                            // fields are skipped above.
                            param.setDouble(i, cursor.getDouble(cursor.getColumnIndex(param.getName())));
                        }else if("float".equals(param.getType().getSimpleName())){
                            param.setFloat(i, cursor.getFloat(cursor.getColumnIndex(param.getName())));
                        }else if("int".equals(param.getType().getSimpleName())){
                            param.setInt(i, cursor.getInt(cursor.getColumnIndex(param.getName())));
                        }else if("long".equals(param.getType().getSimpleName())){
                            param.setLong(i, cursor.getLong(cursor.getColumnIndex(param.getName())));
                        }else if("short".equals(param.getType().getSimpleName())){
                            param.setShort(i, cursor.getShort(cursor.getColumnIndex(param.getName())));
                        }else if("boolean".equals(param.getType().getSimpleName())){
                        	int temp = cursor.getInt(cursor.getColumnIndex(param.getName()));
                        	// Any non-zero value reads as true, matching the 1/0 written by
                        	// getSqlValue.
                        	if(temp!=0){
                        		param.setBoolean(i, true);
                        	}else{
                        		param.setBoolean(i, false);
                        	}
                        }else if("String".equals(param.getType().getSimpleName())){
                            String temp = cursor.getString(cursor.getColumnIndex(param.getName()));
                            param.set(i, temp);
                        }
                        
                    }  
                }  
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }  
        return result;
    }
}
