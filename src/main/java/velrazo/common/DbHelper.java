/*
 * Opens the app's SQLite database at schema version 3. On first open it creates four tables, and
 * on an upgrade from version 1 or 2 it rebuilds ytu_data_list inside a transaction. deleteDatabase
 * removes the whole database file named at construction.
 */
package velrazo.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open call onUpgrade with the stored version and this one.
     */
    public final static int ver=3;// 数据库版本 升级时+1
    private String  DbName="";

    public DbHelper(Context context, String name)      {
        // SQLiteOpenHelper opens lazily: onCreate or onUpgrade runs on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, name, null, ver);  //创建数据库方法
        this.DbName=name;

    }
    /* 创建数据库时执行的工作 */
    @Override
    public void onCreate(SQLiteDatabase db) {

        System.out.println("创建数表ytu_collect,sys_err_log,sys_opt_log,ytu_data_list");

        // All four tables use AUTOINCREMENT ids, so SQLite records their last id in
        // sqlite_sequence; DbOptService.truncateByTableName resets that entry.
        String sql="create table ytu_collect(id INTEGER PRIMARY KEY AUTOINCREMENT,data_id varchar(50),data_type " +
                "varchar(50),title varchar(255),place varchar(255),addtime datetime,content longtext)";
        db.execSQL(sql);   //执行新建表动作

        sql="create table sys_err_log(id INTEGER PRIMARY KEY AUTOINCREMENT,user_id varchar(50),err_record varchar(500)" +
                ",err_time datetime,err_type varchar(20))";
        db.execSQL(sql);   //执行新建表动作

        sql="create table sys_opt_log(id INTEGER PRIMARY KEY AUTOINCREMENT,user_id varchar(50),operation varchar(100)" +
                ",result varchar(50),operate_time datetime,operate_type varchar(20))";
        db.execSQL(sql);   //执行新建表动作

        sql="create table ytu_data_list(id INTEGER PRIMARY KEY AUTOINCREMENT,data_id varchar(50),parent_id varchar(50),info varchar(255),order_no integer, data_type varchar(50))";
        db.execSQL(sql);   //执行新建表动作

    }

    /**
     * Drops before it creates, so the table must exist: if the drop throws, the create never runs.
     */
    private void recreateDataListTable(SQLiteDatabase db){
        String sql ="drop table ytu_data_list";
        db.execSQL(sql);//删除旧表
        String sql1="create table ytu_data_list(id INTEGER PRIMARY KEY AUTOINCREMENT,data_id varchar(50),parent_id varchar(50),info varchar(255),order_no integer, data_type varchar(50))";
        db.execSQL(sql1);   //执行新建表动作

        Log.e("数据库更新",sql);
    }

    /* 当参数版本号变化时执行的工作 */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String tag = "数据库更新";
        System.out.println(tag+",老版本："+oldVersion+";当前版本："+newVersion);
        // A database of version 1 or 2 gets ytu_data_list built again with the current columns; its
        // rows are only the repairs screen's cache, fetched again from the server. The other
        // tables keep their rows.
        switch (oldVersion) {
            // Case 1 falls through to case 2. Any other stored version, e.g. 3, changes nothing.
            case 1:
            case 2:
                if (newVersion <= 1) {
                    break;
                }
                db.beginTransaction();
                try {
                    recreateDataListTable(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    Log.e(tag, ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
        }
    }

    /**
     * 删除此数据库
     * @param context 当前activity
     * @return 是否成功
     */
    public boolean deleteDatabase(Context context){
        return context.deleteDatabase(this.DbName);
    }
}
