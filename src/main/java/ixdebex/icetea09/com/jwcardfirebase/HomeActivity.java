/*
 * Shows one territory card and its homes, kept live from the Firebase database. A listener on
 * CardXml/<cardid> parses the card, rebuilds every row view through ViewInit, and then
 * (re)attaches a single listener on HomeInCard/<cardid> that binds each received HomeInfo to its
 * prebuilt row holder and caches it in homeinfoList. The list adapter, created only once, hands
 * out the prebuilt group views plus one empty trailing view. Because rows are fixed views, align
 * re-sets the adapter while keeping the scroll position; it runs after every touch release and
 * after each dialog closes. Row dialogs write comments and titles back to the database, and the
 * progress dialog shown by setComment is closed when the change returns through the HomeInCard
 * listener.
 */
package ixdebex.icetea09.com.jwcardfirebase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import ixdebex.icetea09.com.jwcardfirebase.CardXmlParser.CardXmlParser;
import ixdebex.icetea09.com.jwcardfirebase.ClientAPI.ClientAPI;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Card;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Home;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeGroup;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeInfo;
import ixdebex.icetea09.com.jwcardfirebase.my.YesNoCallback;
import ixdebex.icetea09.com.jwcardfirebase.my.myDialog;
import ixdebex.icetea09.com.jwcardfirebase.viewholder.GroupViewHolder;
import ixdebex.icetea09.com.jwcardfirebase.viewholder.HomeViewHolder;

public class HomeActivity extends BaseActivity
{
    private ClientAPI api = ClientAPI.getInstance();

    private ListView mListview;
    private BaseAdapter mAdapter = null;
    /**
     * Replaced by the parsed card's group list on every CardXml update.
     */
    ArrayList<HomeGroup> homeGroupInCard=new ArrayList<>();
    /**
     * Home id to latest HomeInfo, filled only by the HomeInCard listener; the long-click handlers
     * refuse to act on homes absent from it.
     */
    HashMap<String,HomeInfo> homeinfoList=new HashMap<>();
    /**
     * List position to prebuilt group view; positions 0 to groups.size()-1 hold the card's groups
     * and the last position holds an empty view.
     */
    private HashMap<Integer,GroupViewHolder> groupitems =new HashMap<>();
    /**
     * Home id to row holder; rows sharing an id, including all rows with an empty id, overwrite
     * one another so the last one built is kept.
     */
    private HashMap<String,HomeViewHolder> homeitems =new HashMap<>();
    int cardid;
    Card card;
    private int eraseDay =50;
    // Removed at onDestroy; the HomeInCard one also before the next card XML adds another.
    private ValueEventListener cardXmlListener, homeInCardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Intent intent=getIntent();
        mListview= findViewById(R.id.list_homes);

        // -1 when the launching intent carries no card id.
        cardid=intent.getIntExtra("cardid",-1);
        eraseDay=intent.getIntExtra("eraseDay",50);

        // Fires once with the current value and again on every change to this card's XML.
        cardXmlListener=api.getRootRef().child( "CardXml" ).child(""+cardid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String xml=dataSnapshot.getValue( String.class);

                Card previous=card;
                card=null;
                // If parsing fails, the screen is left as it was and card keeps the last parsed card.
                try {
                    card=CardXmlParser.OneCardXmlParse(xml);
                } catch (Exception e) {
                    card=previous;
                    return;
                }
                TextView cardtitle= findViewById(R.id.label_cardtitle);
                cardtitle.setText( card.title );
                // ViewInit rebuilds all group views from this list, so the adapter's count and
                // views follow the newest card.
                homeGroupInCard=card.list_HomeGroup;
                ViewInit( homeGroupInCard );

                // Only one HomeInCard listener is kept; a new card XML would otherwise stack
                // another listener on the same node.
                if(homeInCardListener!=null)
                    api.getRootRef().child( "HomeInCard" ).child( ""+cardid ).removeEventListener(homeInCardListener);
                homeInCardListener=api.getRootRef().child( "HomeInCard" ).child( ""+cardid ) .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Closes the dialog opened by setComment once the written comment comes
                        // back in this snapshot.
                        hideProgressDialog();

                        for(DataSnapshot data:dataSnapshot.getChildren()) {

                            HomeInfo info=data.getValue( HomeInfo.class );

                            // The checked state comes from local storage, not from the database
                            // snapshot.
                            homeitems.get( info.id ).bindToHomeInfo(info, getCurrentHomeCheckState(info.id));
                            homeinfoList.put( info.id, info );

                        }

                        // Built only on the first snapshot; later data reaches the screen through
                        // the holders and align.
                        if(mAdapter==null)
                        {
                            mAdapter = new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    // The extra item is the empty trailing group view added at the
                                    // end of ViewInit.
                                    return  homeGroupInCard.size()+1;
                                }

                                @Override
                                public Object getItem(int position) {
                                    return homeGroupInCard.get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    return position;
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {

                                    // convertView is ignored because every position has its own
                                    // fixed view.
                                    return groupitems.get(position).GroupView;
                                }
                            };

                            mListview.setAdapter(mAdapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Created on the UI thread during dispatch, so align runs there.
        Handler h=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                align();
            }
        };
        switch (action) {
            case MotionEvent.ACTION_UP:{
                // After a 1 ms pause the message is posted, so align runs after the current
                // release event has been dispatched to the views; the event itself still goes to
                // super.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        h.sendEmptyMessage(0);
                    }
                }).start();
                break;}
        }
        return super.dispatchTouchEvent(event);
    }

    void setHomeTitle(HomeInfo info, String hometitle)
    {
        // Placeholder rows with an empty id are never renamed.
        if(info.id.length()==0)
            return;

        // Keeps the hide marker across a rename: everything from the first "@$#" on is appended,
        // so "A@$#RandomHide3,2@#" renamed to "B" becomes "B@$#RandomHide3,2@#".
        if(info.title.contains( "@$#RandomHide" ))
        {
            String title=onlyTitle( info.title );
            String arg=info.title.substring( title.length() );
            hometitle+=arg;
        }
        // The title is written both to the card's home entry and to the home's own record.
        api.getRootRef().child( "HomeInCard" ).child( ""+info.cardid ).child( info.id ).child( "title" ).setValue( hometitle );
        api.getRootRef().child( "Homes" ).child( info.id ).child( "title" ).setValue( hometitle );
    }

    void align()
    {
        // Saves the first visible row and its pixel offset below the top padding (0 when no child
        // is laid out), re-sets the adapter so every row is fetched again, then restores that
        // position.
        int index = mListview.getFirstVisiblePosition();
        View v = mListview.getChildAt(0);
        int top=(v == null) ? 0 : (v.getTop() - mListview.getPaddingTop());
        mListview.setAdapter(mAdapter);
        mListview.setSelectionFromTop(index, top);
    }

    boolean isAleadyVisit(HomeInfo info)
    {
        boolean ret=true;
        // While an event has started, a home counts as visited unless MinuteDifferent from the
        // event start to the last meeting is zero or less; outside an event it counts as visited
        // while fewer than eraseDay days have passed, so with 50, 49 days is visited and 50 is
        // not.
        if(api.event != null && api.event.isEventStarted)
        {
            Date startdate = Date.parse( api.event.Date_EventStart );
            Date lastVisit = Date.parse( info.date_LastMeet );

            if (startdate.MinuteDifferent( lastVisit ) <= 0)
                ret = false;
        }
        else if( info.daysFromLastMeet() >=eraseDay)
            ret = false;
        return ret;
    }

    public void sendUserRequest(String msg){
        // The message date comes from this call; the database key comes from a second Date.Now()
        // string. The text lists card number, card name, date, author name and content, and needs
        // card to be parsed.
        Date date = Date.Now();

        String key=""+Date.Now();
        api.getRootRef().child("Cards").child("UserRequest").child( key )
                .setValue( "카드번호:"+cardid+" 카드이름:"+card.title+" 날짜:"+date.year+"/"+date.month+"/"+date.day+" 작성인:"+api.auth.name+" \n내용:" + msg );
    }

    public String onlyTitle(String title)
    {
        String t=title;
        // Cuts at the first "@$#": "A@$#x" gives "A"; a title without the marker is returned as
        // is.
        if(title.contains( "@$#" ))
        {
            t=title.substring(0,title.indexOf( "@$#" ));
        }
        return t;
    }

    boolean isRandomAndInvisible(HomeInfo info)
    {
        if(info.title.contains( "@$#RandomHide" ))
        {
            // Reads the two numbers between "@$#RandomHide" and the next "@#", e.g. "3,2". Month 7
            // gives 7 % 3 + 1 = 2, equal to 2, so the home stays visible; month 8 gives 3, so it
            // is hidden. A missing "@#", a non-number or a zero first number throws.
            String substr=info.title.substring( info.title.indexOf( "@$#RandomHide")+ "@$#RandomHide".length() );
            String[] arg = substr.substring( 0,substr.indexOf( "@#" ) ).split( "," );
            int arg1=Integer.parseInt( arg[0] ), arg2=Integer.parseInt( arg[1] );
            int Random=(Date.Now().month % arg1)+1;
            if(Random!=arg2)
                return true;
        }
        return false;
    }

    void ViewInit(ArrayList<HomeGroup> groups)
    {
        //각 가구의 매핑

        final int DayOfEraseHomeCheck=eraseDay;

        // Offers a call to todaysAdmin, dialling its id as the phone number, after a yes/no
        // confirmation; without an admin only a toast is shown.
        this.findViewById( R.id.btn_call ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(api.todaysAdmin!=null) {
                    myDialog.openDialog(HomeActivity.this, new YesNoCallback() {
                        @Override
                        public void OnYes() {
                            String tel = "tel:" + api.todaysAdmin.id;
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(tel)));
                        }

                        @Override
                        public void OnNO() {

                        }
                    }, "인도자에게 전화", api.todaysAdmin.name + "님에게 전화합니다");
                }
                else{
                    Toast.makeText( HomeActivity.this,"인도자가 없습니다",Toast.LENGTH_LONG ).show();
                }
            }
        } );

        // Sends the user's correction note for this card through sendUserRequest; input under 5
        // characters is refused with a toast and nothing is sent.
        this.findViewById( R.id.btn_map ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.openInputDialog( HomeActivity.this,  card.title , "이 구역카드에서 수정할 점을 적어주세요.\n" +
                        "(예: 수박빌라와 양지빌라 사이에 왕국빌라 새로생김)\n\n" +
                        "확인을 누르면 구역관리자에게 전송됩니다", "", 100, new myDialog.CommentCallback() {
                    @Override
                    public void OnOk(String input) {

                        if(5>input.length())
                        {
                            Toast.makeText( HomeActivity.this, "너무 짧게 입력하셨습니다. 잘못 입력하신 것 같아요", Toast.LENGTH_LONG ).show();
                        }
                        else{
                            sendUserRequest( input );
                            myDialog.openDialog( HomeActivity.this, "전송완료", api.auth.name+"님께서 보내주신 내용을 참고 하겠습니다. 감사합니다\n-"+api.auth.congregationId+" 카드관리자-" );
                        }
                    }

                    @Override
                    public void OnCancle() {
                    }
                } );
            }
        } );

        // Copies a plain-text summary of the card: its title, then each group title, then each
        // home's display title followed by at most one note.
        this.findViewById( R.id.btn_kakao ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText( HomeActivity.this, "카드가 클립보드에 복사되었습니다", Toast.LENGTH_LONG ).show();

                String msg2="카드정보\n"+card.title;

                for(HomeGroup g:homeGroupInCard)
                {
                    int Count=0;

                    msg2+="\n" + g.title+"\n";

                    for(Home h:g.list_Home)
                    {
                        HomeInfo info=homeitems.get( h.id ).info;
                        // Homes whose holder has no info yet are left out of the text entirely,
                        // title included.
                        if(info==null)
                        {
                            continue; //home정보가 제대로 설정되지 않았을 경우

                        }
                        String title=onlyTitle( h.title );

                        msg2+="       "+title;

                        if(info!=null)
                        {
                            // Notes are chosen in order: recently visited first, then hidden this
                            // month, then the stored comment; a home with none of these gets only
                            // its title.
                            if(isAleadyVisit(info) || isRandomAndInvisible(info) || info.Comment.length()!=0)
                            {
                                Count++;

                                if(info==null) {
                                    continue;
                                }
                                else if(isAleadyVisit(info))
                                {
                                    msg2 += " 몇칠 전 방문함";
                                }
                                else if(isRandomAndInvisible(info))
                                {
                                    msg2 += " 방문하지 마세요";
                                }
                                else
                                    msg2+=" "+info.Comment;
                            }
                        }
                        if(info!=null) msg2+="\n";
                    }
                }

                ClipboardManager clipboardManager = (ClipboardManager) HomeActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("",msg2);
                clipboardManager.setPrimaryClip(clipData);


            }
        } );

        // Rebuilt from scratch; Count becomes each group's list position.
        groupitems =new HashMap<>();
        int Count=0;
        for( final HomeGroup group:groups)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, since the adapter returns these views itself.
            View HomeGroupView = inflater.inflate(R.layout.item_homegroup, null);

            final LinearLayout container_home = HomeGroupView.findViewById(R.id.layout_homes);
            TextView label_Group = HomeGroupView.findViewById(R.id.label_group);

            label_Group.setText(group.title);

            for(final Home h:group.list_Home)
            {
                View homeView=inflater.inflate(R.layout.inclue_home,null);

                final CheckBox box_check=homeView.findViewById(R.id.box_homecheck);
                final TextView btn_title=homeView.findViewById(R.id.btn_home);
                final TextView btn_comment=homeView.findViewById(R.id.btn_comment);

                String title=onlyTitle( h.title );

                btn_title.setText(title);

                // An empty id marks a placeholder row: no check box, no comment, a grey title and
                // no clicks.
                if(h.id.length()==0)
                {
                    box_check.setVisibility( View.GONE );

                    btn_comment.setLongClickable( false );
                    btn_comment.setText( "" );
                    btn_comment.setTextColor( Color.parseColor("#88b4d0" ));
                    btn_comment.setLongClickable( false );
                    btn_title.setLongClickable( false );
                    btn_title.setClickable( false );
                    btn_title.setTextColor( Color.parseColor("#b2b2b2" ));
                }


                // The holder gets four listeners in this order: a long click that edits the
                // comment, a click that asks whether the home was met, a click that only realigns,
                // and a long click that renames the home.
                final HomeViewHolder homeViewHolder=new HomeViewHolder( eraseDay,btn_title,btn_comment,box_check, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //마지막 방문 후 지난 날이 DayOfEraseHomeCheck보다 작으면 넘어간다
                        align();
                        HomeInfo info=homeinfoList.get( h.id );

                        // Comment editing is allowed only once info has arrived and at least
                        // eraseDay days have passed since the last meeting; returning false leaves
                        // the long click unconsumed.
                        if(info==null || info.daysFromLastMeet()< DayOfEraseHomeCheck)
                            return false;

                        // Items 0 to 3 map to two preset comments, free input and clearing the
                        // comment.
                        final CharSequence[] items = {"방문금지", "화냄", "직접입력","지우기"};

                        final String title=onlyTitle( info.title );
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                        if(info.Comment.length()!=0)
                        {
                            builder.setTitle(title+"("+info.Comment+")");
                        }
                        else
                            builder.setTitle( title );

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                String year = "" + Date.Now().year;
                                // Presets end with the year's last two digits and the unpadded
                                // month, e.g. "(yy.3)" for month 3.
                                year = year.substring( year.length() - 2 );
                                if (item == 0) {
                                    String com = "방문금지(" + year + "." + Date.Now().month +")";
                                    setComment(info, com );
                                } else if (item == 1) {
                                    String com =  "화냄(" + year + "." + Date.Now().month +")";
                                    setComment(info, com );
                                }
                                else if (item == 2) {
                                    String title=onlyTitle( info.title );
                                    myDialog.openInputDialog( HomeActivity.this, title, "비고를 수정합니다","",  new myDialog.CommentCallback() {
                                        @Override
                                        public void OnOk(String input) {
                                            // Free input is stamped the same way, using year minus
                                            // 2000 and the month.
                                            setComment(info,input+"(" + (Date.Now().year-2000) + "." + Date.Now().month +")" );
                                            align();
                                        }

                                        @Override
                                        public void OnCancle() {
                                            align();
                                        }
                                    });

                                    // Returns before the align below because the input dialog's
                                    // callbacks align themselves.
                                    return;
                                }

                                else if (item == 3) {
                                    // An empty comment clears the note.
                                    setComment( info,"" );
                                }
                                align();
                            }
                        });

                        AlertDialog alert = builder.create();

                        alert.show();


                        // Any way the menu closes also realigns the list.
                        alert.setOnDismissListener( new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                align();
                            }
                        } );
                        // Consumes the long click once the menu is shown.
                        return true;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Yes marks the home met and stamps the time; No unmarks it. Either way
                        // the box is re-read from stored state.
                        myDialog.openDialog(HomeActivity.this, new YesNoCallback() {
                            @Override
                            public void OnYes() {
                                changeCheckHome(h.id,true);
                                box_check.setChecked( getCurrentHomeCheckState(h.id) );
                            }

                            @Override
                            public void OnNO() {
                                changeCheckHome(h.id,false);
                                box_check.setChecked( getCurrentHomeCheckState(h.id) );
                            }
                        },onlyTitle( h.title ),"만났습니까?",new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                align();
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        align();
                    }
                },new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        HomeInfo info=homeinfoList.get( h.id );

                        // Placeholder rows, and homes with no stored info yet, cannot be renamed.
                        if(h.id.length()==0 || info==null)
                        {return false;}

                        // The input starts with the current title without its marker; setHomeTitle
                        // adds the marker back.
                        myDialog.openInputDialog( HomeActivity.this, onlyTitle(info.title) , "이름을 수정합니다", onlyTitle(info.title), new myDialog.CommentCallback() {
                            @Override
                            public void OnOk(String input) {
                                setHomeTitle(info,input);
                                align();
                            }

                            @Override
                            public void OnCancle() {
                                align();
                            }
                        } );
                        // Realigns right away while the dialog opens and returns false, leaving
                        // the long click unconsumed.
                        align();
                        return false;
                    }
                });

                container_home.addView(homeView);

                // Lets the HomeInCard listener and the clipboard summary reach this row by home
                // id.
                homeitems.put(h.id,homeViewHolder);
            }

            groupitems.put(Count, new GroupViewHolder(HomeGroupView, label_Group));
            Count++;
        }

        // The trailing empty group sits at index groups.size(), matching the adapter's count of
        // size()+1.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View HomeGroupView = inflater.inflate(R.layout.item_homegroup, null);

        TextView label_Group = HomeGroupView.findViewById(R.id.label_group);

        label_Group.setText("");

        groupitems.put(Count, new GroupViewHolder(HomeGroupView, label_Group));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen no longer follows the card and its homes.
        api.getRootRef().child( "CardXml" ).child(""+cardid).removeEventListener(cardXmlListener);
        // The HomeInCard listener exists only after a card XML snapshot has been handled.
        if(homeInCardListener!=null)
            api.getRootRef().child( "HomeInCard" ).child( ""+cardid ).removeEventListener(homeInCardListener);
    }

    void setComment(HomeInfo info,String com)
    {
        // An unchanged comment is not written and no progress dialog is shown; a changed one shows
        // the dialog until the HomeInCard listener hides it.
        if(!info.Comment.equals( com ))
        {
            showProgressDialog();
            api.getRootRef().child("HomeInCard").child("" + info.cardid).child( info.id ).child( "Comment" ).setValue( com );
        }
    }
}
