/*
 * Keeps one client link to a Firebase Realtime Database for a signed-in user and that user's
 * congregation. Construction turns on offline persistence, tracks connection state and loads the
 * LastGetMajor card ids saved on the device. getAuth must succeed before anything that uses
 * refCongRoot. It points that reference at the user's congregation node and attaches the listeners
 * that keep args, event and todaysAdmin current. UpdateAllCardRemainHomeOnServer uses those
 * settings to recount stale per-card remaining-home totals. putLastGetMajorCardid keeps a bounded
 * list of card ids in both device storage and the static hash.
 */
package ixdebex.icetea09.com.jwcardfirebase.ClientAPI;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.Args;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Event;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.User;
import ixdebex.icetea09.com.jwcardfirebase.myFileSystem.myFileSystem;

public class ClientAPI {
    private static ClientAPI instance;
    /**
     * Static set of the stored LastGetMajor ids, filled by the constructor and rebuilt by
     * putLastGetMajorCardid; only the keys matter.
     */
    protected static final HashMap<Integer, Boolean> hash_RecentGetMajor = new HashMap<>();

    public User auth;

    /**
     * Kept current by eventTodaysAdmin once getAuth has found the user.
     */
    public User todaysAdmin;

    private myFileSystem file = myFileSystem.getInstance();
    /**
     * Stays null until getAuth finds the user, so methods that read it must run after
     * OnAuthSuccess.
     */
    private DatabaseReference refCongRoot = null;

    public DatabaseReference getRootRef() {
        return refCongRoot;
    }

    /**
     * Runs on the first getInstance call. setPersistenceEnabled has to come before any other use
     * of the FirebaseDatabase instance, so this client must be created before other database
     * access.
     */
    private ClientAPI()
    {
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // .info/connected is the client's own connection flag, and it changes whenever the link
        // drops or returns.
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                isConnected = snapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        ArrayList<Integer> recent = getLastGetMajorids();

        for( int id : recent )
        {
            hash_RecentGetMajor.put(id, true);
        }
    }

    /**
     * Starts true and is replaced by the first .info/connected value.
     */
    private boolean isConnected = true;

    public boolean isServerConnected()
    {

        return isConnected;
    }

    /**
     * Holds defaults until argUpdate delivers the congregation's Args node; isAleadyVisit, the
     * recount and putLastGetMajorCardid all read it.
     */
    public Args args = new Args();
    public Event event = new Event();

    private ValueEventListener eventTodaysAdmin = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            todaysAdmin = dataSnapshot.getValue(User.class);

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Looks up Users/phoneNumber and keeps listening, so OnAuthSuccess or OnNoExistUser runs again
     * each time that node changes, not just once. keepSynced keeps the node cached for offline
     * use.
     */
    public void getAuth(final String phoneNumber, final OnAuthListener authListener)
    {
        FirebaseDatabase.getInstance().getReference().child("Users").child(phoneNumber).keepSynced(true);
        FirebaseDatabase.getInstance().getReference().child("Users").child(phoneNumber).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if( !dataSnapshot.exists() )
                {
                    FirebaseDatabase.getInstance().getReference().child("Users").child(phoneNumber).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    authListener.OnNoExistUser();
                }
                else
                {
                    auth = dataSnapshot.getValue(User.class);
                    // auth.congregationId names the top-level node that holds this congregation's
                    // data.
                    refCongRoot = FirebaseDatabase.getInstance().getReference().child(auth.congregationId);
                    // Removing each listener before adding it leaves one copy of it when this
                    // callback fires again, because the same listener objects are reused.
                    refCongRoot.child("Args").removeEventListener(argUpdate);
                    refCongRoot.child("Args").addValueEventListener(argUpdate);
                    refCongRoot.child("Event").removeEventListener(eventUpdate);
                    refCongRoot.child("Event").addValueEventListener(eventUpdate);
                    refCongRoot.child("todaysAdmin").removeEventListener(eventTodaysAdmin);
                    refCongRoot.child("todaysAdmin").addValueEventListener(eventTodaysAdmin);

                    authListener.OnAuthSuccess();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



private ValueEventListener eventUpdate = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        event = dataSnapshot.getValue(Event.class);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
};

private ValueEventListener argUpdate = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        args = dataSnapshot.getValue(Args.class);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
};

/**
 * Decides whether a home still counts as visited. While an event is running, a minute difference
 * of zero or less between the event start and the home's last meeting marks it unvisited.
 * Otherwise a home is unvisited once at least DayOfEraseHomeCheck days have passed since the last
 * meeting: with 30, a home met 30 days ago is unvisited and one met 29 days ago is not.
 */
boolean isAleadyVisit(HomeInfo info)
{
    boolean isAleadyVisit = true;

    if( event != null && event.isEventStarted )
    {
        Date startdate = Date.parse(event.Date_EventStart);

        Date lastVisit = Date.parse(info.date_LastMeet);  // 이벤트 시작전 언제 방문했냐
        int diff = startdate.MinuteDifferent(lastVisit);

        if( diff <= 0 )
        {
            isAleadyVisit = false;
        }
    }
    else
    {
        if( info.daysFromLastMeet() >= args.DayOfEraseHomeCheck )
        {
            isAleadyVisit = false;
        }
    }

    return isAleadyVisit;
}

/**
 * Recounts remaining homes only for cards whose count has aged, then calls ear.Success once every
 * picked card has been handled. The outer transaction only reads Cards/All and returns it
 * unchanged. Each picked card's homes are then read through a second unchanged transaction, and
 * the new count is written with one multi-path update.
 */
public void UpdateAllCardRemainHomeOnServer(final OnAllCardUpdateOnServer ear)
{
    final HashMap<Integer, CardInfo> hash_Cards = new HashMap<>();

    final ArrayList<CardInfo> cardsNeedUpdate = new ArrayList<>();

    refCongRoot.child("Cards").child("All").runTransaction(new Transaction.Handler() {
        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {


            // A transaction may run again on newer data, so an earlier run's picks are dropped.
            cardsNeedUpdate.clear();

            // The age limit is 40 days or DayOfEraseHomeCheck minus one, whichever is smaller: 30
            // gives 29, while 60 keeps 40.
            int daySpanForUpdate = 40;

            if( daySpanForUpdate > args.DayOfEraseHomeCheck )
                daySpanForUpdate = args.DayOfEraseHomeCheck - 1;


            for (MutableData data : mutableData.getChildren()) {

                CardInfo card = data.getValue(CardInfo.class);

                // Checked-out cards are skipped; any other card is picked when its last
                // remain-home update is more than the limit in days from now.
                if( card.isCheckouted == false ) {
                    int daySpan = Date.parse(card.date_remainHomeLastUpdate).DayDifferent(Date.Now());
                    if( daySpan > daySpanForUpdate ) {
                        cardsNeedUpdate.add(card);
                    }
                }
            }

            return Transaction.success(mutableData);
        }


        @Override
        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            // When nothing needs a recount, only the total-count date is stamped before success is
            // reported.
            if( cardsNeedUpdate.size() == 0 )
            {
                getRootRef().child("Cards/DateLastTotalCountUpdate").setValue(  "" + Date.Now());
                ear.Success();
            }
            else {

                // Shared by all per-card callbacks; Success fires when it reaches the number of
                // picked cards, for example when the third of three cards finishes.
                final Count processCount = new Count();

                for (final CardInfo card : cardsNeedUpdate) {
                    refCongRoot.child("HomeInCard").child("" + card.cardid).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            // Returning the data unchanged turns this transaction into a read of
                            // the card's homes.
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                            // A card whose homes can't be read keeps its count for the next recount.
                            if (databaseError != null) {
                                processCount.increase();
                                if (processCount.getCount() == cardsNeedUpdate.size()) ear.Success();
                                return;
                            }

                            int curRemainHome = 0;

                            // 변경전 remain 계산하는 것
                            for (DataSnapshot home : dataSnapshot.getChildren()) {
                                HomeInfo info = home.getValue(HomeInfo.class);

                                if (!isAleadyVisit(info)) {
                                    curRemainHome++;
                                }

                            }

                            // A single updateChildren call from the congregation root writes the
                            // card's count, its update date and the overall date together, so they
                            // are applied as one update.
                            Map<String, Object> childUpdate = new HashMap<>();
                            childUpdate.put("/Cards/All/" + card.cardid + "/remainhome", curRemainHome);
                            childUpdate.put("/Cards/All/" + card.cardid + "/date_remainHomeLastUpdate", "" + Date.Now());
                            childUpdate.put("/Cards/DateLastTotalCountUpdate", "" + Date.Now());

                            // Counted whether the update succeeds or fails, so the caller is always told.
                            refCongRoot.updateChildren(childUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

                                    processCount.increase();

                                    if (processCount.getCount() == cardsNeedUpdate.size()) {
                                        ear.Success();
                                    }
                                }
                            });
                        }
                    });

                }
            }

        }
    });

}

    /**
     * True when the id is among the stored LastGetMajor ids.
     */
    public boolean isRecentGetMajorCard(int id)
    {
        return hash_RecentGetMajor.containsKey(id);
    }

    /**
     * Reads the stored count, then each id stored under myHateCard followed by its index; absent
     * keys read as 0.
     */
    public ArrayList<Integer> getLastGetMajorids() {

        int length = myFileSystem.getInstance().getInt("myHateCardSize", 0);

        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            list.add(myFileSystem.getInstance().getInt("myHateCard"+i, 0));
        }

        return list;
    }

    /**
     * Adds an id to the stored list unless it is already there, in which case nothing changes.
     * RecentGetMajorCache bounds the list, and the oldest ids are dropped from the front to make
     * room: with a limit of 3 and [4, 7, 9], adding 2 leaves [7, 9, 2]. A limit of 0 empties the
     * list without storing the id.
     */
    public void putLastGetMajorCardid(int id) {
        if(id == 1)
            System.out.print("sd");

        ArrayList<Integer> curHatecard = getLastGetMajorids();

        for( int hate : curHatecard )
        {
            if( hate == id )
                return;
        }

        if( args.RecentGetMajorCache == 0 )
            curHatecard.clear();
        else {

            while (curHatecard.size() >= args.RecentGetMajorCache)
                curHatecard.remove(0);

            curHatecard.add(id);
        }

        // Leftover index keys beyond the new size are not read back, because reads stop at the
        // stored size.
        myFileSystem.getInstance().setInt("myHateCardSize", curHatecard.size());

        // The static hash is rebuilt to match what is written to storage.
        hash_RecentGetMajor.clear();

        for(int i = 0; i < curHatecard.size(); i++ )
        {
            hash_RecentGetMajor.put(curHatecard.get(i), true);
            myFileSystem.getInstance().setInt("myHateCard"+i, curHatecard.get(i));
        }
    }

    /**
     * The first call creates the client, which starts the connection listener and loads the stored
     * ids.
     */
    public static ClientAPI getInstance()
    {
        if(instance == null)
            instance = new ClientAPI();

        return instance;
    }



    /**
     * Completion counter shared by the per-card callbacks; its methods are synchronized, so
     * increments and reads agree on one value.
     */
    class Count
    {
        int count = 0;
        synchronized void increase()
        {
            count++;
        }

        synchronized void set(int i)
        {
            count = i;
        }

        synchronized int getCount()
        {
            return count;
        }
    }

}
