/*
 * Wraps one SQLite table, named by tName in the database named by dbName, with helpers to insert,
 * delete, update, count and query, returning rows as string maps keyed by column name. Each helper
 * builds a fresh DbHelper and opens the database, runs its statement, and then closes the database
 * and last cursor through closeAll, so no connection is held between calls; select and clean do
 * not close. The db, dbhelper and cursor fields are overwritten by every call, so two calls
 * running at once on one instance would replace each other's handles. Most failures go to
 * sys_err_log through SysLogManager, tagged with Id and the helper's name, and the helper then
 * returns its default result.
 */
package velrazo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提供数据库操作类
 *
 */

public class DbOptService extends Activity {
    /**
     * mActivity supplies the Context that DbHelper and SysLogManager need; with the no-argument
     * constructor it stays null.
     */
    public Activity mActivity= null;
    public String  dbName = "velrazo_db", tName = "";//数据库名字，表名字
    private DbHelper dbhelper = null;
    private SQLiteDatabase db = null;
    private Cursor cursor=null;
    /**
     * Passed as the user id of every sys_err_log entry written by this class.
     */
    public String Id="521";
    public DbOptService(){

    }
    public DbOptService(Activity activity){
        this.dbName="velrazo_db";
        this.mActivity=activity;

        System.out.println("数据库执行：");
        // These are locals, so the fields stay null. Opening a writable database once and closing
        // it makes DbHelper run onCreate or onUpgrade now, rather than on the first real query.
        DbHelper dbhelper = new DbHelper(mActivity,dbName);   //创建表
        SQLiteDatabase db = dbhelper.getWritableDatabase();  //执行创建表语句
        db.close();  //关闭数据库
        System.out.println("数据库关闭：");
    }
    public DbOptService(Activity activity, String tabName){
        this.dbName = "velrazo_db";
        // Nothing is opened here; the tables are created or upgraded on the first helper call that
        // opens the database.
        this.mActivity = activity;
        this.tName = tabName;
    }

    public DbOptService(Activity activity, String dbNameStr, String tabName){
        this.mActivity = activity;
        this.dbName = dbNameStr;
        this.tName = tabName;
    }

    /**
     * 删除所有数据
     *
     * @return 返回操作情况
     */
    @SuppressLint("")
    public boolean clean() {
        boolean result;
        dbhelper = new DbHelper(mActivity,dbName);  //创建表
        // This removes the whole database file, with every table in it, not only tName. The next
        // open creates all tables again through DbHelper.onCreate.
        result=dbhelper.deleteDatabase(mActivity);
        return result;
    }

    /**
     * 根据条件删除数据
     * @param where 查询语句
     * @return 返回操作情况
     */
    public boolean cleanTableByWhere(String where) {
        // A null where deletes every row of tName. The where text goes into the SQL unchanged,
        // with no bound arguments. Failures are printed, not logged to sys_err_log, and make the
        // result false.
        boolean result = true;  //执行结果
        this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
        this.db = dbhelper.getReadableDatabase();  //执行数据库语句
        //执行代码
        try {
            this.db.delete(this.tName, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeAll(); //关闭数据库
        return result;
    }

    /**
     * 不同表格名并存在同样where语句前提下执行删除操作
     * @param names 表格名
     * @param where 查询语句
     * @return 返回操作情况
     */
    public boolean cleanByTableName(String names, String where) {
        boolean result = true;  //执行结果
        this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
        this.db = dbhelper.getReadableDatabase();  //执行数据库语句
        //执行代码
        try {
            // names is passed as a single table name, so one call clears rows from one table.
            this.db.delete(names, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeAll(); //关闭数据库
        return result;
    }

    /**
     * 重置表ID
     * @return
     */
    public boolean truncateByTableName(String name) {
        boolean result = true;  //执行结果
        this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
        this.db = dbhelper.getReadableDatabase();  //执行数据库语句
        // A null name falls back to tName.
        if(name==null){
            name=this.tName;
        }
        //执行代码
        try {
            // Rows are deleted first, and then the table's sqlite_sequence entry is set to 0, so
            // the next insert gets id 1. Without the reset, ids would continue from the old
            // highest value. A table that has no sqlite_sequence row yet is not touched by the
            // update.
            this.db.delete(name, null, null);
            String sql = "update sqlite_sequence set seq=0 where name=?";
            this.db.execSQL(sql, new Object[]{name});   //重置自增序列
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeAll(); //关闭数据库
        return result;
    }

    /**
     * 删除文件及目录
     * @param file
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children are deleted first, depth first, because a directory can be removed only
                // once it is empty. A path that does not exist is left alone.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * 释放数据库资源
     */
    private void closeAll(){
        // Closes whatever cursor and database the fields hold from the latest call; each helper
        // calls it after copying out its results.
        if (this.cursor != null){
            this.cursor.close();
        }
        if (this.db != null){
            this.db.close();
        }
    }
    /**
     * 添加数据
     * @param values
     * @return
     */
    public long add(ContentValues values){
        long result =0;
        try {
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getWritableDatabase();  //执行数据库语句
            // insert returns the new row id, or -1 if the row could not be inserted. If an
            // exception is thrown, the result stays 0.
            result= this.db.insert(this.tName, null, values);
            System.out.println("插入数据，结果："+result);
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"dbopt");
        }
        closeAll();
        return result;
    }

    /**
     * 删除数据
     * @param id ID
     * @return 返回操作情况
     */
    public long delete(String id){
        long result=0; //执行结果
        try {
            //执行代码
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getWritableDatabase();  //执行数据库语句
            // The result is the number of rows removed: 0 when no row has that id or when the
            // delete throws.
            result=this.db.delete(this.tName, "id=?" , new String[]{id});
            System.out.println("删除数据，结果："+result);
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"delete");
        }
        closeAll(); //关闭数据库
        return result;
    }
    /**
     * 更新数据
     * @param values 修改内容
     * @return 返回操作情况
     */
    public long update(ContentValues values,String id){
        long result=0; //执行结果
        try {
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getWritableDatabase();  //执行数据库语句
            //执行代码
            result = this.db.update(this.tName, values, "id=?", new String[]{id});

        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"update");
        }
        // The result is the number of rows whose id matched and were changed: 0 when none matched
        // or the update threw.
        closeAll(); //关闭数据库
        return result;
    }

    /**
     * 获取数据
     * The cursor is returned open, with its database, so that the caller can read it; the caller
     * closes it.
     * @return
     */
    public Cursor select(){
        try {
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getReadableDatabase();  //执行数据库语句
            //执行代码
            this.cursor=db.query(this.tName,new String[]{"*"}, null, null, null,null, null);   //查询
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"select");
            // On failure the database is closed, and the cursor field is returned as it stands:
            // null if no query has set it yet.
            closeAll(); //关闭数据库
        }
        return this.cursor;
    }


    public static ArrayList<HashMap<String,String>> areaList= null;

    /**
     * 分页获取传入表格数据
     * @param pageIdx 页码
     * @param size 每页显示数量
     * @return 返回列表数据
     */
    public ArrayList<HashMap<String,String>> selectList(int pageIdx,int size) {
        return selectListByWhere(null, null, pageIdx, size);
    }

    /**
     * 条件查询数据 ,如果pageIdx与size的值小于0，则查询所有
     * @param whereStr 查询语句
	 * @param orderStr 排序语法
     * @param pageIdx 页码
     * @param size 每页数量
     * @return 返回列表数据
     */
    public ArrayList<HashMap<String,String>> selectListByWhere(String whereStr, String orderStr, int pageIdx, int size) {
        ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();  //以键值对的形式存储列表数据
        String limit="";
        // Paging applies only when both numbers are positive: pageIdx 3 with size 10 gives
        // "20,10", which is rows 21 to 30. Zero or negative values leave limit empty. An empty
        // limit adds no LIMIT clause, so every matching row comes back.
        if(pageIdx>0&&size>0){
            limit=""+((pageIdx-1)*size)+","+size;
        }

        this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
        this.db = dbhelper.getReadableDatabase();   //执行数据库语句
        try {
            // whereStr and orderStr are placed into the SQL text unchanged; null means no WHERE or
            // no ORDER BY.
            this.cursor=db.query(this.tName,new String[]{"*"}, whereStr, null, null,null, orderStr,limit);   //查询
            while(cursor.moveToNext()){
                HashMap<String,String> row=new HashMap<String,String>();
                for(int i=0;i<cursor.getColumnCount();i++){
                    // Every value is read with getString, so numbers come back as text, e.g. id 7
                    // as "7", and NULL columns as null map values.
                    row.put(cursor.getColumnName(i), cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
                }
                list.add(row);
            }
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"selectListByWhere");
        }
        closeAll(); //关闭数据库
        return list;
    }

    /**
     * 查询单条数据，如果查询结果有多条只返回第一条
     * @param id
     * @return
     */
    public HashMap<String, String> getObjectById(String id) {
        HashMap<String, String> info=null;  //以键值对的形式返回数据
        this.dbhelper = new DbHelper(mActivity,this.dbName);  // 获取数据库对象
        this.db = dbhelper.getReadableDatabase();  //执行数据库语句

        try {
            cursor = db.rawQuery("select * from " + this.tName + " where id=?", new String[]{id});
            // The map is made before the loop, so a missing id gives an empty map rather than
            // null. null is returned only when the query throws. id is the primary key, so at most
            // one row fills the map.
            HashMap<String,String> row=new HashMap<String,String>(); //键值对对象
            while(cursor.moveToNext()){
                for(int i=0;i<cursor.getColumnCount();i++){
                    row.put(cursor.getColumnName(i), cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
                }
            }
            info=row;
        } catch (Exception e) {
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"getObjectById");
        }
        closeAll(); //关闭数据库
        return info;
    }


	/**
     * 根据表数据ID查询一条数据，如果有多条只查出一条
     * @param dataId
     * @return
     */
    public HashMap<String, String> getObjectByDataId(String dataId) {
        HashMap<String, String> info=null;  //以键值对的形式返回数据
        cursor=null;
        this.dbhelper = new DbHelper(mActivity,this.dbName);  // 获取数据库对象
        this.db = dbhelper.getReadableDatabase();  //执行数据库语句

        try {
            // data_id has no unique constraint, so limit 1 keeps the loop to one row. As in
            // getObjectById, no match gives an empty map and a failed query gives null.
            cursor = db.rawQuery("select * from " + this.tName + " where data_id=? limit 1", new String[]{dataId});
            HashMap<String,String> row=new HashMap<String,String>(); //键值对对象
            while(cursor.moveToNext()){
                for(int i=0;i<cursor.getColumnCount();i++){
                    row.put(cursor.getColumnName(i), cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
                }
            }
            info=row;
        } catch (Exception e) {
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"getObjectByDataId");
        }
        closeAll(); //关闭数据库
        return info;
    }

    /**
     * 获取单个数据
     * @param id
     * @return
     */
    public HashMap<String, String> getHashMap(Integer id) {
        // Unlike the two lookups above, this never returns null: the map is empty both when no row
        // matches and when the query throws.
        HashMap<String, String> row=new HashMap<String,String>();  //以键值对的形式存储数据
        try{
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getReadableDatabase();   //执行数据库语句
            cursor = db.rawQuery("select * from "+this.tName+" where id=?", new String[]{String.valueOf(id)});

            while(cursor.moveToNext()){
                for(int i=0;i<cursor.getColumnCount();i++){
                    row.put(cursor.getColumnName(i) ,cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
                }
            }
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"getHashMap");
        }
        closeAll();
        return row;
    }
    /**
     * 获取传入表格数据条数
     * @return 返回值
     */
    public long getCount() {
        long result=0; //执行结果
        try {
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getReadableDatabase();   //执行数据库语句
            // count(*) yields a single row, and its first column is read as a long. The result
            // stays 0 only when the query throws.
            this.cursor=db.query(this.tName,new String[]{"count(*)"}, null, null, null,null, null);   //查询
            if(cursor.moveToNext()){
                result=cursor.getLong(0);
            }
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"getCount");
        }
        closeAll(); //关闭数据库
        return result;
    }

    /**
     * 条件获取传入表格数据条数
     * @param where 查询函数
     * @return 查询结果
     */
    public long getCountByWhere(String where) {
        long result = 0;
        try {
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getReadableDatabase();   //执行数据库语句
            // where goes into the SQL text as is, and null counts every row. Failures are logged
            // under the tag "select".
            this.cursor=db.query(this.tName,new String[]{"count(1)"}, where, null, null,null, null);   //查询
            if(cursor.moveToNext()){
                result=cursor.getLong(0);
            }
            System.out.println("getCountByWhere的where:"+where);
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"select");
        }
        closeAll(); //关闭数据库
        System.out.println("getCountByWhere的result:"+result);
        return result;
    }

    /**
     * 分页显示表格数据
     * @param pageIndex 页面索引值
     * @param pageSize 一页显示的行数
     * @return 以键值对的形式返回每行信息
     */
    public ArrayList<HashMap<String,String>> getPageList(int pageIndex,int pageSize){
        ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>(); //返回的数组数据
        try{
            this.dbhelper = new DbHelper(mActivity,this.dbName);  //创建表
            this.db = dbhelper.getReadableDatabase();   //执行数据库语句
            // pageIndex is bound as the row offset and pageSize as the row count. For example,
            // pageIndex 20 with pageSize 10 returns rows 21 to 30, and pageIndex 0 starts at the
            // first row.
            this.cursor = db.rawQuery("select * from "+this.tName+" limit ?,?", new String[]{String.valueOf(pageIndex),String.valueOf(pageSize)});
            while(this.cursor.moveToNext()){
                HashMap<String,String> row=new HashMap<String,String>();  //保存一行的数据
                for(int i=0;i<this.cursor.getColumnCount();i++){
                    row.put(this.cursor.getColumnName(i) ,this.cursor.getString(this.cursor.getColumnIndex(this.cursor.getColumnName(i))));
                }
                list.add(row);
            }
        }catch(Exception e){
            SysLogManager sysLogManager=new SysLogManager(mActivity,this.dbName,"sys_err_log");
            sysLogManager.ErrLog(Id, e.toString(),"select");
        }
        closeAll(); //关闭数据库
        return list;
    }
}
