/*
 * Buffers tracking events in a lazily created singleton, seeding the list from Store on first
 * creation and saving the whole list back to Store after each addition. Once more than 50 events
 * are held, the object is turned into a string, the list is cleared and the string is handed to
 * TrackUtil for upload.
 */
package com.jalsaria.cartier.model;

import android.util.Log;

import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.utils.TrackUtil;
import com.example.horaceking.datamodel.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TrackInfo extends BaseModel {
    public List<EventInfo> events ;
    public ClientInfo clientInfo; 
    private static TrackInfo mTrackInfo;
    public static TrackInfo getInstance(){
        if(mTrackInfo == null){
            mTrackInfo = new TrackInfo();
        }
        return mTrackInfo;
    }
    private TrackInfo(){
        events = Store.getTrackInfo();
        if(events == null){
            events = new ArrayList<EventInfo>();
        }
    }
    
    public void addEvent(EventInfo info){
        events.add(info);
        Log.v("tinglog", "events size: " + events.size()+"|action: " +info.action+"|key: "+(info.key==null?info.pushKey:info.key));
        Store.saveTrackInfo(events);
        // Fires on the 51st event. The list is saved before the upload clears it, so the stored
        // copy still holds those events until the next addEvent saves again.
        if(events.size()>50){
            uploadData();
        }
    }
    
    private void uploadData(){
        // Refreshed on each upload, before this object is turned into the payload string.
        clientInfo = new ClientInfo();
        if(events.size()>0){
            String data = this.toString();
            events.clear();
            TrackUtil.uploadData(data);
        }
    }

}
