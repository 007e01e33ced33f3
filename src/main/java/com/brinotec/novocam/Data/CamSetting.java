/*
 * Models a group of selectable camera options: a CamSetting holds the group's current value and
 * icon, plus a list of Setting entries built with chained addSetting calls. Calling onSelect on an
 * entry copies its value and icon into the group that owns it, then passes the value to that
 * group's Task.
 */
package com.brinotec.novocam.Data;

import java.util.ArrayList;
import java.util.List;

public class CamSetting {
    public String name = "empty group";
    public int currentValue = 0;
    public int iconSetting = android.R.drawable.sym_def_app_icon;
    public List<Setting> list = new ArrayList<>();
    public Task task = new Task() {
        @Override
        public void work(int value) {
        }
    };

    public CamSetting(String name, int iconSetting, int currentValue, Task task) {
        this.name = name;
        this.iconSetting = iconSetting;
        this.currentValue = currentValue;
        this.task = task;
    }

    /**
     * Returns this so that calls can be chained, as in new CamSetting(...).addSetting(a,
     * ...).addSetting(b, ...). Entries keep their insertion order, and duplicates are kept.
     */
    public CamSetting addSetting(String settingName, int icon, int value) {
        list.add(new Setting(settingName, icon, value));
        return this;
    }

    /**
     * Inner (non-static) class, so each entry belongs to the CamSetting that created it and writes
     * into that group's fields.
     */
    public class Setting {
        public String name = "empty item";
        public int icon = android.R.drawable.sym_def_app_icon;
        public int value = 0;

        public Setting(String name, int icon, int value) {
            this.name = name;
            this.icon = icon;
            this.value = value;
        }

        public void onSelect() {
            // The group's fields are updated before the callback runs, so the task sees the new
            // currentValue and iconSetting if it reads them.
            currentValue = value;
            iconSetting = icon;
            task.work(currentValue);
        }
    }

    public interface Task {
        void work(int value);
    }
}
