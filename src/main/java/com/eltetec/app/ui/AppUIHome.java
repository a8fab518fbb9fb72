package com.eltetec.app.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Three independent lists filled by AppUIParser. The getters return the live lists, so a caller's
 * changes show up here.
 */
public class AppUIHome{

     private List<AppUIItem> tabs = new ArrayList<AppUIItem>();
     private List<AppUIItem> options = new ArrayList<AppUIItem>();
     private List<AppUIItem> settings = new ArrayList<AppUIItem>();

     /**
      * Appends keep configuration order, and duplicates are kept.
      */
     public void addTab(AppUIItem appUIHome){
          tabs.add(appUIHome);
     }

     public void addTab(List<AppUIItem> appUIHomes){
          tabs.addAll(appUIHomes);
     }

     public void addOption(AppUIItem chatHome){
          options.add(chatHome);
     }
     public void addOption(List<AppUIItem> chatHomes){
          options.addAll(chatHomes);
     }

     public void addSetting(AppUIItem meHome){
          settings.add(meHome);
     }
     public void addSetting(List<AppUIItem> meHomes){
          settings.addAll(meHomes);
     }

     public List<AppUIItem> getTabs() {
          return tabs;
     }

     public List<AppUIItem> getOptions() {
          return options;
     }

     public List<AppUIItem> getSettings() {
          return settings;
     }
}
