/*
 * Collects the UI items for three areas of the home screen (tabs, options and settings), each in
 * its own list kept in insertion order. AppUIParser fills the lists from XML.
 */
package com.eltetec.app.ui;

import java.util.ArrayList;
import java.util.List;

public class AppUIHome{

     private List<AppUIItem> tabs = new ArrayList<AppUIItem>();
     private List<AppUIItem> options = new ArrayList<AppUIItem>();
     private List<AppUIItem> settings = new ArrayList<AppUIItem>();

     public void addTab(AppUIItem item){
          tabs.add(item);
     }

     public void addTab(List<AppUIItem> items){
          tabs.addAll(items);
     }

     public void addOption(AppUIItem item){
          options.add(item);
     }
     public void addOption(List<AppUIItem> items){
          options.addAll(items);
     }

     public void addSetting(AppUIItem item){
          settings.add(item);
     }
     public void addSetting(List<AppUIItem> items){
          settings.addAll(items);
     }

     /**
      * Each getter returns the held list itself, so changes a caller makes to it alter this
      * object's state.
      */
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
