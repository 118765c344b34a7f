/*
 * Keeps the liked tab-1 entries and their string keys as two in-memory lists, loaded from SpUtils
 * JSON when constructed and written back only when save is called. getInstance creates one shared
 * store on first use; addEntry appends to both lists, and removeEntry deletes a key and the first
 * entry whose id followed by title equals it.
 */
package ad.waterfall;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvalix.answer.home.review.entry.Data1Entry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LikeDataTab1Store extends LikeDataStore<Data1Entry.DetailEntry> {
    private List<Data1Entry.DetailEntry>  entries = new ArrayList<>();
    private List<String>  ids = new ArrayList<>();
    public static LikeDataTab1Store  instance;
    public  static LikeDataTab1Store getInstance(){
        if(instance==null){
            instance = new LikeDataTab1Store();
        }
        return  instance;
    }
    public LikeDataTab1Store() {
        // An absent or empty stored string leaves the list empty; otherwise Gson rebuilds the list
        // from the saved JSON.
        String likeData = SpUtils.get("like_data_tab1");
        Type listType = new TypeToken<ArrayList<Data1Entry.DetailEntry>>(){}.getType();
        if(!TextUtils.isEmpty(likeData)){
            entries.addAll(new Gson().fromJson(likeData,listType));
        }
        String likeDataId =   SpUtils.get("like_data_id_tab1");
        listType = new TypeToken<ArrayList<String>>(){}.getType();
        if(!TextUtils.isEmpty(likeDataId)){
            ids.addAll(new Gson().fromJson(likeDataId,listType));
        }
        Logger.d("LikeData2EntryUtils init",(entries.toString()+"  "+ids.toString()));
    }
     public void addEntry(Data1Entry.DetailEntry detailEntry, String id){
           entries.add(detailEntry);
           ids.add(id);
         Logger.d("LikeData2EntryUtils  add",(entries.toString()+"  "+ids.toString()));
     }
     public void removeEntry(String idTitle){
        ids.remove(idTitle);
        // Keys are matched as id joined to title: an entry with id 7 and title "Cat" matches
        // "7Cat". Only the first match is removed, and ids.remove likewise drops only the first
        // equal key.
        for (int i = 0; i < entries.size(); i++) {
            if (Objects.equals(entries.get(i).getId()+entries.get(i).getTitle() ,idTitle) ){
                entries.remove(i);
                break;
            }
        }
        Logger.d("LikeData2EntryUtils  remove",(entries.toString()+"  "+ids.toString()));
    }
    public List<Data1Entry.DetailEntry> getEntries(){
         // Returns the live list, so changes made by callers are written by the next save.
         return entries;
     }
    public void save(){
         String datas = new Gson().toJson(entries);
        String idStrs = new Gson().toJson(ids);
        Logger.d("LikeData2EntryUtils save",(idStrs+"  "+datas));
         SpUtils.put("like_data_tab1",datas);
         SpUtils.put("like_data_id_tab1",idStrs);
    }
    public List<String> getIds(){
         return ids;
     }
}
