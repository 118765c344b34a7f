/*
 * Stores liked tab-2 Data2Entry items with a parallel list of string keys, restored from the
 * SpUtils keys like_data_tab2 and like_data_id_tab2 when constructed and persisted as Gson JSON by
 * save. The shared instance comes from getInstance; removeEntry matches an entry by its id and
 * title joined together.
 */
package ad.waterfall;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvalix.answer.home.review.entry.Data2Entry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LikeDataTab2Store extends LikeDataStore<Data2Entry> {
    private List<Data2Entry>  entries = new ArrayList<>();
    private List<String>  ids = new ArrayList<>();
    public static LikeDataTab2Store  instance;
    public  static LikeDataTab2Store getInstance(){
        if(instance==null){
            instance = new LikeDataTab2Store();
        }
        return  instance;
    }
      public  LikeDataTab2Store(){
        String likeData = SpUtils.get("like_data_tab2");
        Type listType = new TypeToken<ArrayList<Data2Entry>>(){}.getType();
        if(!TextUtils.isEmpty(likeData)){
            entries.addAll(new Gson().fromJson(likeData,listType));
        }
        String likeDataId =   SpUtils.get("like_data_id_tab2");
        listType = new TypeToken<ArrayList<String>>(){}.getType();
        if(!TextUtils.isEmpty(likeDataId)){
            // Each list is loaded on its own; removeEntry can drop from one list and not the other
            // when a key matches in only one of them.
            ids.addAll(new Gson().fromJson(likeDataId,listType));
        }
         Logger.d("LikeData2EntryUtils init",(entries.toString()+"  "+ids.toString()));
    }
     public void addEntry(Data2Entry detailEntry,String id){
           entries.add(detailEntry);
           ids.add(id);
         Logger.d("LikeData2EntryUtils  add",(entries.toString()+"  "+ids.toString()));
     }
     public void removeEntry(String idTitle){
        ids.remove(idTitle);
         // For id 3 and title "Dog" the entry matches the key "3Dog"; the loop stops after the
         // first removal.
         for (int i = 0; i < entries.size(); i++) {
             if (Objects.equals(entries.get(i).getId()+entries.get(i).getTitle() ,idTitle) ){
                 entries.remove(i);
                 break;
             }
         }
         Logger.d("LikeData2EntryUtils  remove",(entries.toString()+"  "+ids.toString()));
    }
    public List<Data2Entry> getEntries(){
         return entries;
     }
    public void save(){
         // Nothing reaches SpUtils until this runs, and both lists are serialized in full each
         // time.
         String datas = new Gson().toJson(entries);
        String idStrs = new Gson().toJson(ids);
        Logger.d("LikeData2EntryUtils save",(idStrs+"  "+datas));
         SpUtils.put("like_data_tab2",datas);
         SpUtils.put("like_data_id_tab2",idStrs);
    }
    public List<String> getIds(){
         return ids;
     }
}
