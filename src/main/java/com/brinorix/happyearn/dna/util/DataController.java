/*
 * Holds one shared list of AMap POI search results, so one screen can store them and another can
 * read them. The getter returns null until the first set and afterwards returns the exact list
 * that was stored.
 */
package com.brinorix.happyearn.dna.util;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/***
 * 单例模式，用于存储检索到的结果
 */
public class DataController {
    /***
     * PoI数据的列表类型为 ArrayList<PoiItem>
     */
    private ArrayList<PoiItem> mSearchPoiItemList = null;

    /****
     * 获得类的实例
     * @return DataController 类或子类的实例
     */
    public static DataController getInstance() {
        if(manager == null){
            manager = new DataController();
        }
        return manager;
    }

    private static DataController manager = null;

    /****
     * 构造函数
     */
    private DataController(){

    }

    /***
     * 获得POI数据列表
     */
    public ArrayList<PoiItem> getSearchPoiItemList() {
        return mSearchPoiItemList;
    }

    /***
     * 设置POI数据列表变量
     * @param poiItemList poi数据列表
     */
    public void setSearchPoiItemList(ArrayList<PoiItem> poiItemList){
        // Keeps the reference rather than a copy, so later changes by the caller are seen by every
        // reader.
        mSearchPoiItemList = poiItemList;
    }

}
