/*
 * Keeps per-SSID charge settings in a local SQLite table and reads them back with a flag that says
 * whether the given user has bought each one. The static tableCreate, tableDelete and tableUpdate
 * work on a database handed in by the caller. The instance methods use the writable handle opened
 * in the constructor. Special rows (IsSpecial=1) carry a free story count with FreeSeconds 0, and
 * story rows (IsSpecial=0) carry free seconds with FreeStoryCount 0. Each insert first deletes
 * rows with the same SSID and flag. getAllChargeInfos left-joins the MyPaySSID table on SSID and
 * flag to mark purchases.
 */
package com.ixririo.publiccomponent.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.exception.JHException;
import com.ixririo.publiccomponent.db.BBSDatabase;
import com.ixririo.publiccomponent.pay.entity.PayStoryDTO;

import java.util.HashMap;

public class SSChargeInfoDBService{
    // The name of the database table.
    public static final String TABLE_SSCHARGEINFO = "SSChargeInfo";

    // Table column names.
    public final class SSChargeInfoDBColumns 
    {
    	/**
    	 * SSId
    	 */
    	public static final String SSID = "SSID";
    	
    	/**
    	 * 金币价格
    	 */
    	public static final String COST_GOLD = "CostGold";
    
    	/**
    	 * 免费阅读的故事数
    	 */
    	public static final String FREE_STORY_COUNT = "FreeStoryCount";
    	
    	/**
    	 * 消费类型
    	 */
    	public static final String COST_TYPE = "CostType";
    	
    	/**
    	 * 免费阅读时间,单位秒
    	 */
    	public static final String FREE_SECONDS = "FreeSeconds";
    	
    	
    	/***
    	 * 是否为特色故事
    	 */
    	public static final String ISSPECIAL = "IsSpecial";
    }

    private Context mContext;
    /**
     * Writable handle opened once in the constructor and shared by every instance method; nothing
     * in this class closes it.
     */
    private SQLiteDatabase db;
    
    /**
     * Gets the database through BBSDatabase's helper, so opening (and any create or upgrade the
     * helper runs) happens here, before any instance method can be used.
     */
    public SSChargeInfoDBService(Context context){
        mContext = context;
        db = BBSDatabase.getDatabaseHelper(mContext).getWritableDatabase();
    }
    
    
    /**
     * Builds the CREATE TABLE statement; IF NOT EXISTS makes a repeated call leave an existing
     * table and its rows untouched. CostGold is declared DOUBLE even though insert writes a long
     * and the reader uses getInt.
     */
    public static void tableCreate(SQLiteDatabase db) {
        try {
            String sql = new StringBuffer()
                    .append(" CREATE TABLE IF NOT EXISTS ")
                    .append(TABLE_SSCHARGEINFO).append("(")
                    .append("_id")
                    .append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
                    .append(SSChargeInfoDBColumns.SSID)
                    .append(" TEXT,")
                    .append(SSChargeInfoDBColumns.COST_GOLD)
                    .append(" DOUBLE,")
                    .append(SSChargeInfoDBColumns.FREE_STORY_COUNT)
                    .append(" INTEGER,")
                    .append(SSChargeInfoDBColumns.COST_TYPE)
                    .append(" INTEGER,")
                    .append(SSChargeInfoDBColumns.FREE_SECONDS)
                    .append(" INTEGER,")
                    .append(SSChargeInfoDBColumns.ISSPECIAL)
                    .append(" INTEGER ").append(" );")
                    .toString();

            db.execSQL(sql);
        } catch (JHException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the table with all its rows; a later tableCreate is needed before any instance method
     * can touch it again.
     */
    public static void tableDelete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SSCHARGEINFO);
    }
    
    /**
     * Only databases older than version 23 get the table; for 23 and up nothing runs, and because
     * creation uses IF NOT EXISTS, running it on a database that already has the table is
     * harmless.
     */
    public static void tableUpdate(SQLiteDatabase db, int version) {
        if (version < 23) {
            tableCreate(db);
        }
    }
    

    

    /**
     * 保存收费信息
     * @param ssId
     * @param min
     * @param freeStoryCount
     * @param costType
     */
    public void insertSpecialChargeInfo(String ssId, long min, long freeStoryCount,int costType)
    {
    	// Special entries store the free story count and force FreeSeconds to 0 with the special
    	// flag set.
    	this.insert(ssId,min,freeStoryCount,0L,costType,true);
   
    }
    
    /**
     * 保存收费信息
     * @param ssId
     * @param min
     * @param freeSeconds
     * @param costType
     */
    public void insertStoryChargeInfo(String ssId, long min, long freeSeconds,int costType)
    {
    	// Story entries store free seconds and force FreeStoryCount to 0 with the special flag
    	// cleared.
    	this.insert(ssId,min,0L,freeSeconds,costType,false);
   
    }
    
    /**
     * The min argument is what lands in CostGold; the boolean becomes 1 or 0 in IsSpecial.
     */
    private void insert(String ssId, long min, long freeStoryCount, long freeSeconds, int costType, boolean isSpecail) {
        ContentValues insertValues = new ContentValues();
        insertValues.put(SSChargeInfoDBColumns.COST_GOLD, min);
        insertValues.put(SSChargeInfoDBColumns.COST_TYPE, costType);
        insertValues.put(SSChargeInfoDBColumns.FREE_SECONDS, freeSeconds);
        insertValues.put(SSChargeInfoDBColumns.FREE_STORY_COUNT, freeStoryCount);
        insertValues.put(SSChargeInfoDBColumns.ISSPECIAL, isSpecail ? 1 : 0);
        insertValues.put(SSChargeInfoDBColumns.SSID, ssId);

        // The delete must run before the insert or it would remove the new row too. With an empty
        // or null ssId the delete falls back to removing every row of that flag. A SQLException
        // here is swallowed, so the caller cannot tell whether the row was written.
        try {
            // 插入之前先删除相同SSID和类型的已有记录。
            this.delete(isSpecail, ssId);
            db.insert(TABLE_SSCHARGEINFO, null, insertValues);
        } catch (SQLException e) {
        }
    }

    /**
     * 删除表TABLE_SSCHARGEINFO中的所有记录
     */
    public void delete() {
        // Passing null as the where clause makes SQLite delete every row of the table, special and
        // story alike.
        try {
            db.delete(TABLE_SSCHARGEINFO, null, null);
        } catch (SQLException e) {
        }
    }
    
    /**
     * 删除写入的信息
     * @param isSpecail
     */
    public void delete(boolean isSpecail) {
    	// A null SSID routes to the branch that deletes every row with this flag, whatever its
    	// SSID.
    	this.delete(isSpecail,null);
    }
    
    
    public void delete(boolean isSpecail,String SSID)
    {
    	 try {
    		 // Builds the where clause. For example, SSID "s1" with isSpecail true gives
    		 // "IsSpecial=? and SSID=? " with args {"1","s1"}, and an empty SSID gives
    		 // "IsSpecial=? " with args {"1"}.
    		 StringBuffer specialWhere = new StringBuffer();
    		 specialWhere.append(SSChargeInfoDBColumns.ISSPECIAL);
    		 if(!TextUtils.isEmpty(SSID)){
    			 specialWhere.append("=? and ");
    			 specialWhere.append(SSChargeInfoDBColumns.SSID);
    		 }
    		 specialWhere.append("=? ");
    		 
    		// The same isEmpty test picks the argument array, so the number of bound values always
    		// matches the number of placeholders built above.
    		if(!TextUtils.isEmpty(SSID))
    		{
    			db.delete(TABLE_SSCHARGEINFO, specialWhere.toString(), new String[]{(isSpecail ? 1 : 0)+"",SSID});
    		}
    		else
    		{
    			db.delete(TABLE_SSCHARGEINFO, specialWhere.toString(), new String[]{(isSpecail ? 1 : 0)+""});
    		}
    		
        } catch (SQLException e) {
        }
    }

    /**
     * 获取收费信息，并按用户的购买记录标记是否已购买
     */
   	public synchronized HashMap<String ,PayStoryDTO> getAllChargeInfos(String userId,boolean isSpecial) {
           
           
        // Synchronized on this instance, so two reads through the same service do not run at once;
        // the inserts and deletes are not synchronized.
        Cursor cursor = null;
        HashMap<String ,PayStoryDTO> payMap = new HashMap<String,PayStoryDTO>();
        try {
        	StringBuffer sql = new StringBuffer();
        	// Columns from the charge table come through under their own names, and the joined
        	// purchase SSID is aliased sId. A null sId means the left join found no purchase row
        	// with the same SSID and flag.
        	sql.append("select a.").append(SSChargeInfoDBColumns.COST_GOLD)
        	.append(", a.").append(SSChargeInfoDBColumns.FREE_SECONDS)
        	.append(", a.").append(SSChargeInfoDBColumns.FREE_STORY_COUNT)
        	.append(", a.").append(SSChargeInfoDBColumns.SSID)
        	.append(", b.").append(SSChargeInfoDBColumns.SSID).append(" as sId ")
        	.append(" FROM ")
        	.append(TABLE_SSCHARGEINFO)
        	.append(" a left join ")
        	.append("MyPaySSID")
        	.append(" b on a.").append(SSChargeInfoDBColumns.SSID)
        	.append(" =b.").append(SSChargeInfoDBColumns.SSID)
        	.append(" and a.").append(SSChargeInfoDBColumns.ISSPECIAL)
        	.append(" =b.").append(SSChargeInfoDBColumns.ISSPECIAL)
        	.append(" where (b.").append("userID")
        	.append("=? or b.").append("userID").append(" is null) and a.")
        	.append(SSChargeInfoDBColumns.ISSPECIAL).append("=? ");
        	// Binds userId first and the flag as "1" or "0" second, in the order the two
        	// placeholders appear in the SQL.
        	cursor = db.rawQuery(sql.toString() ,new String[]{userId,(isSpecial ? 1 : 0)+""});
            // An empty result skips the loop and returns an empty map, never null.
            if (cursor != null && cursor.moveToFirst()) {
            	PayStoryDTO dto = null;
                do {
                	
		        	dto = analysisPayStoryCursor(cursor);
		        	// When several joined rows share an SSID, the first one read is kept and later
		        	// ones are ignored.
		        	if (dto != null && !payMap.containsKey(dto.getId())) {
		                payMap.put(dto.getId(),dto);
		            }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            // On a SQLException the rows mapped so far are returned; the finally block still
            // closes the cursor before that return completes.
            e.printStackTrace();
            return payMap;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return payMap;
    }
    
    
    /**
     * Maps the current cursor row to a PayStoryDTO by looking up each column by name; it does not
     * move the cursor.
     */
    private PayStoryDTO analysisPayStoryCursor(Cursor cursor){
    	PayStoryDTO dto= new PayStoryDTO();
		int gold = cursor.getInt(cursor.getColumnIndex(SSChargeInfoDBColumns.COST_GOLD));
		dto.setCostGold(gold);
		// The price text is the gold value divided by 1000 with the 元 suffix appended. For
		// example, 1500 gold becomes "1.5元" and 20 becomes "0.02元".
		dto.setCostRMBStr((double)gold  /1000 +"元");
		dto.setFreeSeconds(cursor.getInt(cursor.getColumnIndex(SSChargeInfoDBColumns.FREE_SECONDS)));
		dto.setFreeStoryCount(cursor.getInt(cursor.getColumnIndex(SSChargeInfoDBColumns.FREE_STORY_COUNT)));
		dto.setId(cursor.getString(cursor.getColumnIndex(SSChargeInfoDBColumns.SSID)));
		String sId = cursor.getString(cursor.getColumnIndex("sId"));
		// Purchase state comes only from the joined sId: null or empty means not bought, and any
		// other value means bought.
		if(TextUtils.isEmpty(sId)){
			dto.setBuy(false);
		}else{
			dto.setBuy(true);
		}
		return dto;
    }

}
