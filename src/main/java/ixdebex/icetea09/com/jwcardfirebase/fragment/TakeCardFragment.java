/*
 * Borrows cards for the signed-in user from the shared Cards/All list in one Firebase transaction,
 * then prepares those cards and opens CardActivity. borrowCard filters the list with
 * eraseConditionCard for the chosen WhatCard mode, has CardFilter pick a group (from the device
 * location in the near modes), and marks each picked card as checked out to api.auth. After commit
 * it keeps only the cards this run marked, starts a map-image download for each, reads each card's
 * CardXml and HomeInCard nodes and writes a remainhome count. Two Count objects open CardActivity
 * once both reads have finished for every card. LastMajor, LastBorrowedIds and
 * count_transactionTry carry state from the transaction into its callbacks.
 */
package ixdebex.icetea09.com.jwcardfirebase.fragment;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ixdebex.icetea09.com.jwcardfirebase.BaseActivity;
import ixdebex.icetea09.com.jwcardfirebase.CardActivity;
import ixdebex.icetea09.com.jwcardfirebase.CardFilter.CardFilter;
import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;
import ixdebex.icetea09.com.jwcardfirebase.R;
import ixdebex.icetea09.com.jwcardfirebase.gps.FallbackLocationTracker;
import ixdebex.icetea09.com.jwcardfirebase.myGoogleStaticMap.myGoogleStaticMap;

public class TakeCardFragment extends Fragment {
    BaseActivity activity;
    protected ClientAPI api=ClientAPI.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so the later database callbacks can reach the progress dialog, toasts and finish()
        // on the host.
        activity=(BaseActivity) getActivity();
        View rootView= inflater.inflate(R.layout.fragment_takecard, container, false);
        return rootView;
    }
    /**
     * Looks up the street name of the current tracked location, asking the Geocoder for a single
     * result.
     */
    public String getMyLocationName(){
        Location mypos= FallbackLocationTracker.getInstance().getLocation();
        Geocoder geocoder=new Geocoder(activity, Locale.getDefault());
        List<Address> addresses=null;
        try {
            addresses=geocoder.getFromLocation(mypos.getLatitude(),mypos.getLongitude(),1);
        } catch (IOException e) {
            // An IOException leaves addresses null, which the check below turns into a null
            // return.
            e.printStackTrace();
        }
        // No network or no address found: no name, as getThoroughfare gives for an unnamed street.
        if(addresses==null || addresses.isEmpty())
            return null;
       return addresses.get(0).getThoroughfare();
    }

    /**
     * Used by eraseConditionCard to drop cards that api reports as a recently taken major card.
     */
    public boolean isRecentGetMajor(int id){
        return api.isRecentGetMajorCard(id);
    }
    /**
     * The first card of the group picked in the last transaction run, sent to CardActivity as
     * majorCardId.
     */
    CardInfo LastMajor=null;
    // The cards this borrow's transaction checked out; cards the user held before are not among them.
    ArrayList<Integer> LastBorrowedIds=new ArrayList<>();
    /**
     * Returns at once, with no dialog shown, when the server is not connected. Otherwise the
     * progress dialog stays up until a callback below hides it or CardActivity opens.
     */
    public void borrowCard(final WhatCard what){
        if(!api.isServerConnected()){
            return;
        }
        ((BaseActivity) getActivity()).showProgressDialog();
        ((BaseActivity) getActivity()).setProgressDialogMessage("선택한 조건에서\n가장 필요한 구역을\n고르고 있습니다");
        // After 13 seconds without a result it only changes the dialog text; both outcomes in
        // onComplete cancel it.
        final CountDownTimer transactionTimeout=new CountDownTimer(13000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                activity.setProgressDialogMessage("너무 오래걸립니다. 인터넷 연결을 확인해보세요");
            }
        }.start();
        // Keeps a local copy of the whole list synced, which the transaction runs start from
        // before the server answers.
        api.getRootRef().child("Cards").child("All").keepSynced(true);
        // Resets the shared run counter so the 30-run limit applies to each borrow, not across
        // borrows.
        count_transactionTry=0;
        Transaction.Handler borrowTransaction= new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                count_transactionTry++;
                // A transaction may run again on newer data, so nothing of an earlier run is kept.
                LastMajor=null;
                LastBorrowedIds.clear();
                // The 30th run aborts, so onComplete gets committed false and shows a toast
                // instead of retrying forever.
                if(count_transactionTry>=30 ){
                    return Transaction.abort();
                }
                Transaction.Result result = null;
                // With no children (for example, before data has arrived) the data is committed
                // unchanged. No card is marked, so onComplete finds none and shows the no-card
                // toast.
                if(mutableData.getChildrenCount()==0) {
                    result= Transaction.success(mutableData);
                }else {
                    ArrayList<CardInfo> list_AvaliableCards = eraseConditionCard(mutableData, what);
                    if (list_AvaliableCards.size() == 0) {
                        result= Transaction.success(mutableData);
                    }else {
                        ArrayList<CardInfo> recommend;
                        // The three near modes need a device location for the picker; the other
                        // three modes use the picker that takes none.
                        if(what==WhatCard.near || what==WhatCard.nearstore || what==WhatCard.rainynear){
                            Location myPos = FallbackLocationTracker.getInstance().getLocation();
                            recommend = new CardFilter().JwCardAlgolithmSimple_near2(
                                    list_AvaliableCards,
                                    api.args.MaxDistanceBetweenMajor,
                                    api.args.MinHomNumForOneCardMajor,
                                    api.args.MinHomSumNumForCardMajor,
                                    api.args.MaxHomSumNumForCardMajor,
                                    myPos.getLatitude(),
                                    myPos.getLongitude()
                            ).major;
                        }else{
                            recommend = new CardFilter().JwCardAlgolithmSimple(
                                    list_AvaliableCards,
                                    api.args.MaxDistanceBetweenMajor,
                                    api.args.MinHomNumForOneCardMajor,
                                    api.args.MinHomSumNumForCardMajor,
                                    api.args.MaxHomSumNumForCardMajor
                            ).major;
                        }
                        // A null or empty pick commits the list unchanged, which also ends in the
                        // no-card toast.
                        if(recommend==null){
                            result= Transaction.success(mutableData);
                        }else if(recommend.size()==0){
                            result= Transaction.success(mutableData);
                        }else { //성공
                            // Writes all four checkout fields inside the transaction, so a
                            // concurrent borrower's run sees these cards as checked out and
                            // eraseConditionCard drops them.
                            for(CardInfo c:recommend){
                                mutableData.child(""+c.cardid).child("isCheckouted").setValue(true);
                                mutableData.child(""+c.cardid).child("checkoutDate").setValue(Date.Now().toString());
                                mutableData.child(""+c.cardid).child("checkoutUserId").setValue(api.auth.id);
                                mutableData.child(""+c.cardid).child("checkoutUserName").setValue(api.auth.name);
                                LastBorrowedIds.add(c.cardid);
                            }
                            LastMajor=recommend.get(0);
                            result= Transaction.success(mutableData);
                        }

                    }
                }
                return result;
            }
            @Override
            public void onComplete(DatabaseError databaseError, boolean b, final DataSnapshot dataSnapshot) {
                // Not committed covers both a database error and the abort above; the toast shows
                // the error text when one is given, else a fixed message.
                if(!b){
                    transactionTimeout.cancel();
                    activity.hideProgressDialog();
                    Toast.makeText(activity,databaseError!=null ? databaseError.getMessage() : "너무많은트랜잭션",Toast.LENGTH_SHORT).show();
                }else{
                    transactionTimeout.cancel();
                    final ArrayList<CardInfo > newMyCard=new ArrayList<>();
                    // The committed snapshot holds every card, so the filter keeps only cards this
                    // user holds that this borrow marked; cards borrowed earlier are left out.
                    for(DataSnapshot rCard:dataSnapshot.getChildren()){
                        CardInfo info=rCard.getValue(CardInfo.class);
                        if (info.checkoutUserId.equals(api.auth.id) && LastBorrowedIds.contains(info.cardid)) {
                            newMyCard.add(info);
                        }
                    }
                    if(newMyCard.size()==0){ //내가 새로빌린 카드가 없으면? Error
                        activity.hideProgressDialog();
                        Toast.makeText(activity,"카드가 없습니다",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.setProgressDialogMessage("조금만 더 기다려주세요.");
                    // Stores the major card's id through api once the borrow has given at least
                    // one card.
                    api.putLastGetMajorCardid(LastMajor.cardid);
                    for(final CardInfo card:newMyCard){
                        // Each map image downloads on its own thread; opening CardActivity does
                        // not wait for these.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<LatLng> list = card.getMultipos();
                                if (list.size() != 1) {
                                    myGoogleStaticMap.getInstance().DownloadMapImage(card.cardid, list);
                                } else {
                                    myGoogleStaticMap.getInstance().DownloadMapImage(card.cardid, card.lat, card.lng);
                                }
                            }
                        }).start();
                    }

                    // Both counters must reach newMyCard.size() before CardActivity opens; with 2
                    // cards, that is two CardXml reads and two remainhome writes.
                    final Count homeInCardCount=new Count();
                    final Count xmlDownCount=new Count();
                    for(CardInfo info:newMyCard){
                        // The transaction returns the node unchanged, so it only fetches the
                        // card's current CardXml data from the server.
                        api.getRootRef().child("CardXml").child(""+info.cardid).runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                xmlDownCount.increaseSync();
                                // The same check sits in the remainhome callback, so whichever of
                                // the two finishes last opens CardActivity.
                                if(xmlDownCount.count==newMyCard.size()&&homeInCardCount.count==newMyCard.size()){
                                    Intent intent =new Intent(activity, CardActivity.class);
                                    intent.putExtra("cardnum", newMyCard.size());
                                    intent.putExtra("majorCardId", LastMajor.cardid);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            }
                        });
                        // Keeps the card's home list synced, so the read below and later reads of
                        // the node use a local copy.
                        api.getRootRef().child("HomeInCard").child(""+info.cardid).keepSynced(true);
                        api.getRootRef().child("HomeInCard").child(""+info.cardid).runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                // On a read error the cards stay borrowed, but homeInCardCount
                                // never reaches the total, so this borrow does not open
                                // CardActivity.
                                if(databaseError!=null){ //카드는 이미 빌렸지만 집정보를 못 읽음
                                    activity.hideProgressDialog();
                                    Toast.makeText(activity,databaseError.getMessage(),Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                int remainhome =0;
                                for (DataSnapshot dhome : dataSnapshot.getChildren()) {
                                    HomeInfo home = dhome.getValue(HomeInfo.class);
                                    // For example, with DayOfEraseHomeCheck 30 and homes last met
                                    // 45, 10 and 30 days ago, remainhome becomes 2.
                                    if(home.daysFromLastMeet()>=api.args.DayOfEraseHomeCheck)
                                        remainhome++;
                                }
                                api.getRootRef().child("Cards/All/"+info.cardid+"/remainhome").keepSynced(true);
                                // The counter goes up only when the write succeeds, so a failed
                                // write also keeps CardActivity closed.
                                api.getRootRef().child("Cards/All/"+info.cardid+"/remainhome").setValue(remainhome).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        homeInCardCount.increaseSync();
                                        if(xmlDownCount.count==newMyCard.size()&&homeInCardCount.count==newMyCard.size()){
                                            Intent intent =new Intent(activity, CardActivity.class);
                                            intent.putExtra("cardnum", newMyCard.size());
                                            intent.putExtra("majorCardId", LastMajor.cardid);
                                            startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        };
        api.getRootRef().child("Cards").child("All").runTransaction(borrowTransaction);
    }
    /**
     * Counts doTransaction runs of the current borrow; doTransaction resets LastMajor and
     * LastBorrowedIds but not this counter.
     */
    int count_transactionTry=0;

    /**
     * Selects both the filter in eraseConditionCard and which CardFilter picker borrowCard calls.
     */
    enum WhatCard{
        normal,near,rainy,rainynear,store,nearstore
    }

    /**
     * Drops checked-out and disabled cards, male-only cards when the user is not male, and recent
     * major cards. normal and near also drop store cards, rainy and rainynear also drop non-store
     * and non-rainy cards, and store and nearstore keep only store cards.
     */
    ArrayList<CardInfo> eraseConditionCard(MutableData refAllCards,WhatCard what){
        ArrayList<CardInfo> list_Avaliable =new ArrayList<>();
        switch(what){
            case normal:
                for(MutableData rcard:refAllCards.getChildren()){
                    CardInfo cardInfo = rcard.getValue(CardInfo.class);
                    if(cardInfo.isStoreCard || cardInfo.isCheckouted || cardInfo.disable || (cardInfo.isMaleOnly&&!api.auth.isMale)
                            || isRecentGetMajor(cardInfo.cardid)) {

                    }else {
                        list_Avaliable.add(cardInfo);
                    }
                }
                break;
            case rainy:
                for(MutableData rcard:refAllCards.getChildren()){
                    CardInfo cardInfo = rcard.getValue(CardInfo.class);
                    if(cardInfo.isStoreCard || cardInfo.isCheckouted || cardInfo.disable || (cardInfo.isMaleOnly&&!api.auth.isMale)
                            || isRecentGetMajor(cardInfo.cardid) || !cardInfo.isPreferedInRainy) {

                    }else {
                        list_Avaliable.add(cardInfo);
                    }
                }
                break;
            case store:
                for(MutableData rcard:refAllCards.getChildren()){
                    CardInfo cardInfo = rcard.getValue(CardInfo.class);
                    if(cardInfo.isCheckouted || cardInfo.disable || (cardInfo.isMaleOnly&&!api.auth.isMale)
                            || isRecentGetMajor(cardInfo.cardid) || !cardInfo.isStoreCard) {

                    }else {
                        list_Avaliable.add(cardInfo);
                    }
                }
                break;
            case rainynear:
                for(MutableData rcard:refAllCards.getChildren()){
                    CardInfo cardInfo = rcard.getValue(CardInfo.class);
                    if(cardInfo.isStoreCard || cardInfo.isCheckouted || cardInfo.disable || (cardInfo.isMaleOnly&&!api.auth.isMale)
                            || isRecentGetMajor(cardInfo.cardid) || !cardInfo.isPreferedInRainy) {

                    }else {
                        list_Avaliable.add(cardInfo);
                    }
                }
                break;
            case near:
                for(MutableData rcard:refAllCards.getChildren()){
                    CardInfo cardInfo = rcard.getValue(CardInfo.class);
                    if(cardInfo.isStoreCard || cardInfo.isCheckouted || cardInfo.disable || (cardInfo.isMaleOnly&&!api.auth.isMale)
                            || isRecentGetMajor(cardInfo.cardid)) {
                    }else {
                        list_Avaliable.add(cardInfo);
                    }
                }
                break;
            case nearstore:
                for(MutableData rcard:refAllCards.getChildren()){
                    CardInfo cardInfo = rcard.getValue(CardInfo.class);
                    if(cardInfo.isCheckouted || cardInfo.disable || (cardInfo.isMaleOnly&&!api.auth.isMale)
                            || isRecentGetMajor(cardInfo.cardid) || !cardInfo.isStoreCard) {

                    }else {
                        list_Avaliable.add(cardInfo);
                    }
                }
                break;
        }
        return list_Avaliable;
    }
    /**
     * Orders cards from highest getScore to lowest: with scores 3 and 5, compare(3-card, 5-card)
     * returns Double.compare(5, 3) = 1, so the 5-card sorts first.
     */
    class CardInfoVisitNumAndDayFromLastCompare implements Comparator<CardInfo> {
        @Override
        public int compare(CardInfo arg0, CardInfo arg1) {

            return Double.compare(arg1.getScore(),arg0.getScore());
        }
    }

    class mBoolean{
        public boolean value=false;
    }

    /**
     * Completion counter shared by the read callbacks of one borrow; increaseSync is synchronized
     * so concurrent increments are not lost.
     */
    class Count{
        public int count=0;
        synchronized public void increaseSync(){
            count++;
        }
        synchronized public void zero(){
            count=0;
        }

    }

}
