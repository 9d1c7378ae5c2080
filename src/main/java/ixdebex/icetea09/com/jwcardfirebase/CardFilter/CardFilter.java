/*
 * Builds a recommended group of nearby cards from a list of CardInfo objects. The highest-scoring
 * eligible card becomes the pivot, and nearby cards, ranked by score plus a distance bonus, join
 * it until the group's remainhome total is large enough or the card cap is reached.
 * JwCardAlgolithmSimple picks the pivot from all cards. JwCardAlgolithmSimple_near2 first filters
 * by daily use rate and then searches widening rings around a given coordinate. Both overwrite the
 * threshold fields and AvrOneDayUseRate, which NearCardCompare, CardGroup.getScore and
 * CardRecommendedScoreCompare read later, so scores reflect the most recent run.
 */
package ixdebex.icetea09.com.jwcardfirebase.CardFilter;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.CardInfo;

//목적 : 카드 중요도 계산 및 추천목록 생성
public class CardFilter     
{
	   /**
	    * Read by getNearCard; it must be assigned a CardDistance built over the same cards before
	    * getNearCard is called, or that call throws NullPointerException.
	    */
	   CardDistance cardDistance;
	   /**
	    * Also the normalising length for NearCardCompare's distance bonus; both algorithm methods
	    * replace it with their MaxDistanceBetweenMajor argument.
	    */
	   int MaxDistanceBetweenCard      =180;    //카드를 그룹으로 묶을때 최대거리
	   int MinHomNumForOneCardMajor    =80;     //주축카드의 잔여횟수가 이수보다 많으면
	                                            //근처 카드 없이 단독으로 추천
	   
	   int MinHomSumNumForCardMajor    =35;     //카드그룹의 잔여횟수 합이 최소 35번은 남아야 추천가치가 있다
	   /**
	    * A candidate joins the group only while pivot plus members plus candidate stay strictly
	    * below this sum.
	    */
	   int MaxHomSumNumForCardMajor    =200;    //카드그룹의 잔여횟수 합의 최대치가 정해져있다.
	   /**
	    * Checked after each candidate, so a group stops growing once it holds this many cards,
	    * pivot included.
	    */
	   int MaxCardLimit                =3;      //카드그룹 내의 최대 그룹카드개수  
	 
       ArrayList<CardGroup> recommendBox=new ArrayList<CardGroup>();
       ArrayList<CardInfo> CardBox=new ArrayList<CardInfo>();
       
       //카드별 마지막 방문 이후 경과일
	   HashMap<Integer,Integer> HashDayFromLast    =new HashMap<Integer,Integer>();
 	   /**
 	    * Keyed by cardid and read through get() in getMaxdayFromLast and
 	    * CardInfoDayFromLastCompare, so every card that is scored must have an entry, or unboxing
 	    * the missing value throws NullPointerException.
 	    */
 	   HashMap<Integer,Integer> HashVIsitNum    = new HashMap<Integer,Integer>();
 	   /**
 	    * Starts at 1.0 until an algorithm run replaces it with the list's mean daily use rate;
 	    * group scores computed by the comparator and toString use whatever value is current.
 	    */
 	   Double AvrOneDayUseRate=1.0;  //전체평균
 	   
	   /*
	    1.점수가 가장 높은 카드가 주축카드
	    2.주축카드를 기준으로 근처 다른카드가 선택됨
	    3.주축그룹내에서 잔여횟수 총합이 정해진 최대치보다 작아야함
	     */
	   
	   //가장 기본 버전 
	   //카드 최대거리 기준
	   public CardGroup JwCardAlgolithmSimple(ArrayList<CardInfo> list_All
			  ,int MaxDistanceBetweenMajor
			  ,int MinHomNumForOneCardMajor
			  ,int MinHomSumNumForCardMajor
	          ,int MaxHomSumNumForCardMajor)
	   {
		   // An empty list gives an empty group; without this, list_All.get(0) below would throw.
		   if(list_All.size()==0)
		   {
			   return new CardGroup();
		   }   
		   
		   //0.
		   MaxDistanceBetweenCard  =MaxDistanceBetweenMajor;
		   // The fields are updated because NearCardCompare and CardGroup.getScore read the fields
		   // rather than these arguments.
		   this.MinHomNumForOneCardMajor=MinHomNumForOneCardMajor;
		   this.MinHomSumNumForCardMajor=MinHomSumNumForCardMajor;
		   this.MaxHomSumNumForCardMajor =  MaxHomSumNumForCardMajor;
		   
		   double sum_OnedayVisitnum=0.0;    //모든카드 방문률 평균 구하기(하루기준)
		   for(CardInfo c : list_All)
		   {
			   sum_OnedayVisitnum+=c.getUseRateOneDay();
		   }	   
		   // For example, rates 0.05, 0.10 and 0.15 give an average of 0.10, which is the cut line
		   // for near cards below.
		   double avr_OnedayVisitnum=sum_OnedayVisitnum/(double)list_All.size();
		   AvrOneDayUseRate=avr_OnedayVisitnum;
		   
		   //1.
		   Collections.shuffle(list_All);
		   
		   //2.카드 1차 기준통과한 카드중에 점수가 가장 높은 카드 찾기
		   double maxScore=-1000000;
		   // Seeded with the first card so a candidate exists even if every score is at or below
		   // the -1000000 start value.
		   CardInfo cardmaxScore=list_All.get(0);
		   for(CardInfo c : list_All)
		   {
			   double curscore=c.getScore();
			   // Strict greater-than keeps the first card met among equal top scores, so the
			   // shuffle above decides ties at random; the shuffle also reorders the caller's list
			   // in place.
			   if(curscore>maxScore)
			   {
				   maxScore=curscore;
				   cardmaxScore=c;
			   }  
		   }
		   
		
		   CardGroup recommend=new CardGroup(); //추천된 카드그룹 담을 객체
		   recommend.AddMajor(cardmaxScore);    //추천그룹의 첫번째 카드 대입(최대스코어 카드)
		   
		   
		   //3.최대스코어 카드의 잔여횟수가 충분하면 단독으로 추천하고 리턴
		   if(cardmaxScore.remainhome>MinHomNumForOneCardMajor)
		   {
			   // For example, with MinHomNumForOneCardMajor 80, a pivot with remainhome 81 is
			   // returned alone, while one with 80 goes on to collect neighbours.
			   return recommend;
		   }
		   
		  //4.최대스코어 카드의 근처 카드 찾기
		  HashMap<Integer,Double> hash_nearFromPivot=new HashMap<Integer,Double>();   
		  ArrayList<CardInfo> nearCards= new ArrayList<CardInfo>();
		  for(CardInfo c : list_All)
		  {
		     //최대 거리 이하인 것만 수집
			 if(c.cardid==cardmaxScore.cardid)
			 {
				 // Skips the pivot itself so it cannot be added twice.
				 continue;
			 }
		     double distance=calculMeter(cardmaxScore.lat,cardmaxScore.lng,
		    		                     c.lat      ,c.lng);
		     
		     // Distance is in metres from Location.distanceTo; cards listed in the pivot's
		     // never-group map are skipped even when close.
		     if(distance<MaxDistanceBetweenCard)
		     {
		    	 HashMap<Integer,Boolean> hash_neverGroup=cardmaxScore.getNerverGroup(); 
		    	 if(hash_neverGroup.containsKey(c.cardid)==false)
		    	 {
		    		hash_nearFromPivot.put(c.cardid,distance);  
			    	nearCards.add(c);  
		    	 }
		     }
		     
		  }
		  //하루 사용률이 평균보다 많이 높은 카드 제외
		  Iterator<CardInfo> iter = nearCards.iterator();
		  while(iter.hasNext()) {
		   CardInfo card = iter.next();
		   // Drops busy neighbours: with an average of 0.10, a card used 0.13 times a day is
		   // removed, while 0.12 stays because the test is strictly greater.
		   if(card.getUseRateOneDay() > avr_OnedayVisitnum+0.02 )
		  {
		   iter.remove();
		   }
		  }
		  
		  
		  //5.근처 카드 정렬 (점수 + 거리 가중치)
	      Collections.sort(nearCards,
	    	 new NearCardCompare(hash_nearFromPivot));//비교객체
	      
		  // Example with sum bounds 35 and 200: pivot 20 plus a card with 10 gives 30, which is
		  // added without stopping; a next card with 15 gives 45, which is added, passes 35 and
		  // ends the loop.
		  for(CardInfo c : nearCards)
		  {
		   // Recomputed on each pass because every AddMajor raises the total.
		   int curTotalRemain = recommend.totalRemainHome();
		   if(curTotalRemain+c.remainhome<MaxHomSumNumForCardMajor)
	       {
	          recommend.AddMajor(c);
			   //잔여횟수 합이 최소치를 넘으면 끝내도록
			   if(curTotalRemain+c.remainhome>MinHomSumNumForCardMajor)
			   {
			     break;
			   }
	       }
		   // Checked even when the card was rejected, so the loop also ends once the pivot already
		   // fills the cap.
		   if(recommend.major.size()>=this.MaxCardLimit)
		   {
		     break;
		   }
		  }//for
		  
		  return recommend;
	   }
	   
		//가장 기본 버전 
		   //카드 최대거리 기준
	public CardGroup JwCardAlgolithmSimple_near2(ArrayList<CardInfo> list_All
	             ,int MaxDistanceBetweenMajor
			     ,int MinHomNumForOneCardMajor
				 ,int MinHomSumNumForCardMajor
			     ,int MaxHomSumNumForCardMajor
			     ,double lat            //추천 기준 좌표
		         ,double lng)
    {	
		   // Guards the average divisions below against a zero-size list.
		   if(list_All.size()==0) 
		   {
			   return new CardGroup();
		   }   
			   
		   //0.
		   MaxDistanceBetweenCard  =MaxDistanceBetweenMajor;
		   this.MinHomNumForOneCardMajor=MinHomNumForOneCardMajor;
		   this.MinHomSumNumForCardMajor=MinHomSumNumForCardMajor;
		   this.MaxHomSumNumForCardMajor =  MaxHomSumNumForCardMajor;
			  
		   double sum_OnedayVisitnum=0;    //모든카드 방문률 평균 구하기(하루기준)
		   double sum_score=0;
		   for(CardInfo c : list_All)
		   {
			   sum_OnedayVisitnum+=c.getUseRateOneDay();
			   sum_score         +=c.getScore();
		   }	   
		   
		   //리스트에 들어있는 전체카드 기준 방문률 평균 
		   double avr_OnedayVisitnum=sum_OnedayVisitnum/(double)list_All.size();
		   //리스트 전체 카드 스코어 평균
		   double avr_Score =sum_score/(double)list_All.size();
		   //엔진참조를 위한 전역변수 설정
		   AvrOneDayUseRate=avr_OnedayVisitnum;
		
		    
		   int cc=0;  //카운트
		   //1.
		   
		   int listLimit=(int)(list_All.size()*0.1);
		   if(list_All.size()-listLimit<25){
				listLimit=25;			}
		   
		    // Ascending by score, so the first listLimit cards the iterator visits are the lowest
		    // scored.
		    Collections.sort(list_All,
		     	 new CardScoreCompare());//비교객체
		     	 
		     	 // Removes cards from the caller's list in place, so it is shorter after the call.
		     	 Iterator<CardInfo> iter = list_All.iterator();
		     	 while(iter.hasNext()) {
		     		 CardInfo card = iter.next();
		     		 
		     		 // Cards more than 0.02 above the average daily rate are removed anywhere in
		     		 // the list.
		     		 if(card.getUseRateOneDay()>avr_OnedayVisitnum+0.02)
		     		 {
		     			 iter.remove();
		     			 
		     		 }else if(cc<listLimit  && card.getUseRateOneDay()>  avr_OnedayVisitnum  && card.getScore() < avr_Score ){
		     			 iter.remove();
		     		 }
		     		 
		     		 // Counts every visited card, removed or kept, so the zone is measured by
		     		 // sorted position.
		     		 cc++;
		     	 }

		   // Randomises both which card wins among equal scores and the order of near cards before
		   // their stable sort.
		   Collections.shuffle(list_All);
		   
		   ArrayList<CardInfo> list_lowUse=new ArrayList<CardInfo>();
		   ArrayList<CardInfo> list_AvrUse1=new ArrayList<CardInfo>();
		   
		   for(CardInfo card: list_All)
		   {
			   // Cards at or below the average rate are the first choice for the pivot.
			   if(card.getUseRateOneDay()<=avr_OnedayVisitnum)
			   {
				   list_lowUse.add(card);
			   }
			   
			   // A slightly wider set; every card in list_lowUse is also in this one.
			   if(card.getUseRateOneDay()<0.007+avr_OnedayVisitnum)
			   {
				   list_AvrUse1.add(card);
			   }   
			   
			   Log.d("jh", card.title+"   "+card.getUseRateOneDay()+"    "+card.useCount+"    "+this.AvrOneDayUseRate );
		   }   

		   
		   //2.카드 1차 기준통과한 카드중에 점수가 가장 높은 카드 찾기/근처카드 찾기.
		   	 double maxScore=-1000000;
			 CardInfo cardmaxScoreAndNear=null;
			   // The search radius grows by 10 m per step up to 1990 m. The first step has radius
			   // 0 and never matches, and the first step that matches anything yields the
			   // highest-scoring low-use card within that radius.
			   for(int i=0; i<200; i++)
			   {
				   if(cardmaxScoreAndNear!=null)
				   {
					   break;
				   }   
				   
				   for(CardInfo c : list_lowUse)
				   {
					   double curscore=c.getScore();
					   if((curscore>maxScore)&&(   calculMeter(lat,lng,c.lat,c.lng) < i*10   ))
					   {
						   maxScore=curscore;
						   cardmaxScoreAndNear=c;
					   }  
				 }//for   
			 }//for
		   //2-1.근처에 사용률 낮은 카드가 없으면 범위를 넓혀 찾기
		   if(cardmaxScoreAndNear==null){   
		       // Always true here; the second ring search over list_AvrUse1 uses radii from 220 m
		       // to 700 m in 20 m steps.
		       if(cardmaxScoreAndNear==null)
			   {
				   for(int i=0; i<25; i++)
				   {
					   if(cardmaxScoreAndNear!=null)
					   {
						   break;
					   }   
					   
					   for(CardInfo c : list_AvrUse1)
					   {
						   double curscore=c.getScore();
						   if((curscore>maxScore)&&( calculMeter(lat,lng,c.lat,c.lng)<i*20+220  ))
						   {
							   maxScore=curscore;
							   cardmaxScoreAndNear=c;
						   }  
					 }//for   
				 }//for
			   }   
			  
			       // Last resort over all remaining cards, with radii from 600 m to 10500 m in 100
			       // m steps; maxScore is still at its start value because nothing matched
			       // earlier.
			       if(cardmaxScoreAndNear==null)
				   {
					   for(int i=0; i<100; i++)
					   {
						   if(cardmaxScoreAndNear!=null)
						   {
							   break;
						   }   
						   
						   for(CardInfo c : list_All)
						   {
							   double curscore=c.getScore();
							   if((curscore>maxScore)&&( calculMeter(lat,lng,c.lat,c.lng)<i*100+600  ))
							   {
								   maxScore=curscore;
								   cardmaxScoreAndNear=c;
							   }  
						 }//for   
					 }//for
				   }  
		   }//검사
		 
		   
		   // No pivot within 10500 m of the coordinate gives an empty group.
		   if(cardmaxScoreAndNear==null)
		   {
			   return new CardGroup();
		   }
		   
		   CardGroup recommend=new CardGroup(); //추천된 카드그룹 담을 객체
		   recommend.AddMajor(cardmaxScoreAndNear);    //추천그룹의 첫번째 카드 대입(최대스코어 카드)
		   
			   
		   
		   //3.최대스코어 카드의 잔여횟수가 충분하면 단독으로 추천하고 리턴
		   if(cardmaxScoreAndNear.remainhome>MinHomNumForOneCardMajor)
		   {
			   return recommend;
		   }
			   
			  //4.최대스코어 카드의 근처 카드 찾기
			  ArrayList<CardInfo> nearCards= new ArrayList<CardInfo>();
			  HashMap<Integer,Double> hash_nearFromPivot  = new HashMap<Integer,Double>();   
			  // The neighbours come from the filtered list, so cards removed above cannot join the
			  // group.
			  for(CardInfo c : list_All)
			  {
				  if(c.cardid==cardmaxScoreAndNear.cardid)
				  {
					  continue;
				  }   
				  //최대 거리 이하인 것만 수집
				  double distance=calculMeter(cardmaxScoreAndNear.lat,cardmaxScoreAndNear.lng,   
				                              c.lat                  ,c.lng);
				  if(distance<MaxDistanceBetweenCard)
				  {
					 HashMap<Integer,Boolean> hash_neverGroup=cardmaxScoreAndNear.getNerverGroup(); 
					 if(hash_neverGroup.containsKey(c.cardid)==false)
					 {
						hash_nearFromPivot.put(c.cardid,distance);  
						nearCards.add(c);  
					 }
				  }   
			  }
			  
			  
			  //근처 카드 정렬 (점수 + 거리 가중치)
		      Collections.sort(nearCards,
		     	 new NearCardCompare(hash_nearFromPivot));//비교객체
		      
			  for(CardInfo c : nearCards)
			  {
				  int curTotalRemain=recommend.totalRemainHome();
				  // The same accumulation rules as in JwCardAlgolithmSimple: a candidate must keep
				  // the sum below the maximum, and crossing the minimum ends the loop.
				  if(curTotalRemain+c.remainhome<MaxHomSumNumForCardMajor)
			      {
			          recommend.AddMajor(c);
					  //잔여횟수 합이 최소치를 넘으면 끝내도록
					  if(curTotalRemain+c.remainhome>MinHomSumNumForCardMajor)
					  {
						  break;
					  }
			      }
				  if(recommend.major.size()>=this.MaxCardLimit)
				  {
				     break;
				  }
		      }//for
			  
		  return recommend;
    }   

	   
	   
	   
	   /**
	    * Great-circle distance in metres from Android's Location.distanceTo, widened from float to
	    * double.
	    */
	   double  calculMeter( double lat_a,double lng_a,
			  double lat_b,double lng_b)
	   {
	        Location p1=new Location("p1");
            p1.setLatitude(lat_a);
            p1.setLongitude(lng_a);
	         
	        Location p2=new Location("p2");
            p2.setLatitude(lat_b);
            p2.setLongitude(lng_b);
                
            return p1.distanceTo(p2); 
	   } 
	   
	   public double clamp(double value,double min,double max)
		{
			if(value>max) value=max;
			if(value<min) value=min;
			return value;
		}
		public int clamp(int value,int min,int max)
		{
			if(value>max) value=max;
			if(value<min) value=min;
			return value;
		}
	   /**
	    * Returns the other cards in list within METER of target, using distances precomputed in
	    * cardDistance, and includes cards exactly at METER. Ids never filled in the matrix read
	    * 0.0 and therefore always count as near.
	    */
	   ArrayList<CardInfo>  getNearCard(CardInfo target, 
	                      ArrayList<CardInfo>list,double METER)
	   {
		   ArrayList<CardInfo> list_near=new ArrayList<CardInfo>();
		   for(int i=0;i<list.size();i++) 
		   {
			   CardInfo compare=list.get(i);
			   if(compare.cardid==target.cardid)
			   {
				   continue;
			   }   
			   
			   double meter=cardDistance.getDistance(target.cardid,compare.cardid);
			   if(meter<=METER)
			   {
					list_near.add(compare);   
			   }
		   }   
		   
		   return list_near;
	   }
	   
	   
	   
	   //정렬함수
	   class Shuffle implements Comparator<CardInfo>  
	   {
	       public int compare(CardInfo arg0, CardInfo arg1) 
	       {
	    	   int r= (int)(Math.random()*100) - 50;
	    	   return r;
	       }
	   }//Comparator
	   
	   /**
	    * Sorts in descending order of remainhome.
	    */
	   class CardIndexHomeNumCompare implements Comparator<CardInfo>  
	   {
	       public int compare(CardInfo arg0, CardInfo arg1) 
	       {
	           return arg1.remainhome- arg0.remainhome;
	       }
	   }//Comparator
	   /**
	    * Sorts in ascending order of score.
	    */
	   class CardScoreCompare implements Comparator<CardInfo>  
	   {
	       public int compare(CardInfo arg0, CardInfo arg1) 
	       {
	           return Double.compare( arg0.getScore() , arg1.getScore());
	       }
	   }//Comparator
	   class CardRecommendedScoreCompare implements Comparator<CardGroup>  
	   {
	       public int compare(CardGroup arg0, CardGroup arg1) 
	       {
	    	   // Both groups are scored against the shared average, so the ranking changes after
	    	   // another algorithm run updates it.
	    	   Double score0=arg0.getScore(AvrOneDayUseRate);
	    	   Double score1=arg1.getScore(AvrOneDayUseRate);
	           return Double.compare(score1,score0);      //내림차순
	       }   
	   }//Comparator
	   

	   
	   class NearCardCompare implements Comparator<CardInfo>  
	   {
		   public HashMap<Integer,Double>  distanceFromPivot=null;
		   public NearCardCompare(HashMap<Integer,Double> distanceFromPivot)
		   {
			   this.distanceFromPivot=distanceFromPivot;
		   }   
		   
	       public int compare(CardInfo arg0, CardInfo arg1) 
	       {
	    	   // Unboxing requires both cards to be keys in the map, which is filled for exactly
	    	   // the cards placed in nearCards.
	    	   double dis0=distanceFromPivot.get(arg0.cardid);
	    	   double dis1=distanceFromPivot.get(arg1.cardid);
	    	   

	    	   // Closer cards get up to 5 bonus points. With a maximum distance of 180, a card 60
	    	   // m away gets clamp(120, 0, 180) * 5 / 180 = 3.33 and a card 180 m away gets 0.
	    	   double score_dis0=clamp(MaxDistanceBetweenCard-dis0,0,180)* (5.0) /(double)MaxDistanceBetweenCard;
	    	   double score_dis1=clamp(MaxDistanceBetweenCard-dis1,0,180)* (5.0) /(double)MaxDistanceBetweenCard;
	    	   
	    	   score_dis0=arg0.getScore()+score_dis0;
	    	   score_dis1=arg1.getScore()+score_dis1;
	    	   
	           // Sorts in descending order of score plus distance bonus, so the strongest nearby
	           // cards are tried first.
	           return Double.compare( score_dis1  ,score_dis0 );      //내림차순
	       }   
	   }//Comparator
	   /**
	    * Sorts by days since last visit, longest first, which requires both ids to be in
	    * HashDayFromLast.
	    */
	   class CardInfoDayFromLastCompare implements Comparator<CardInfo>  
	   {
	       public int compare(CardInfo arg0, CardInfo arg1) 
	       {
	    	   int day0=HashDayFromLast.get(arg0.cardid);
	    	   int day1=HashDayFromLast.get(arg1.cardid);
	           return day1-day0; 
	       }   
	   }//Comparator
	   
	   
       //카드 종합 선호도 계산기
       public class CardGroup         
       {
	      /**
	       * The first element added is the pivot; calculCenter is rerun after each change made
	       * through AddMajor or removeMajor.
	       */
	      public ArrayList<CardInfo> major= new ArrayList<CardInfo>();
	      QuickHull.Point center;
	      
	      public double getScore(double AvrUseOnedayRatio)
	      {
	    	 // The least-used card sets the rate, so one idle card can raise the whole group's
	    	 // score.
	    	 CardInfo card_OneDayUseRateMin=  getCardInfoMinOnedayUseNum();
	    	 double OneDayUseRate=0;
	    	 // Cards assigned fewer than 30 days ago use the list average instead of their own
	    	 // short history.
	    	 if(card_OneDayUseRateMin.getDaysFromAssgin()<30)
	    	 {
	    		 OneDayUseRate=AvrUseOnedayRatio;
	    	 }else{ 
	    		 OneDayUseRate=card_OneDayUseRateMin.getUseRateOneDay();
	    	 }
	    	 
	         int daysfromlast=getMaxdayFromLast();
	         int totalhome=totalRemainHome();
	         
	         double MinNumHome=MinHomSumNumForCardMajor;
	         double dayCurvePoint=7; 
	     
		     // A cubic curve centred on day 7: 10 days gives 3^3 * 0.02 = 0.54, and 17 days gives
		     // 20.
		     double dayScore    =(daysfromlast-dayCurvePoint)*
	    	                     (daysfromlast-dayCurvePoint)*
	    	                     (daysfromlast-dayCurvePoint)*(0.02);
	         // Dividing by a zero rate gives Infinity, which the check below replaces with 0.
	         double OndayUseRateScore=5.0/ OneDayUseRate;
	         
	         //안쓰는 카드 가망이 없다
	         if(OneDayUseRate==0.00)
	         {
	        	 OndayUseRateScore=0.0;
	         }
	         
	         double score=0;
	         if(daysfromlast==0)
	         {
	        	 score=OndayUseRateScore; 
	         }else
	         if(daysfromlast==0 || daysfromlast<dayCurvePoint)
	         {
	        	 // Recently visited groups are pushed down hard: with a rate of 0.1 the use score
	        	 // is 50, and 3 days since the last visit gives 50 - 700/3 = -183.3.
	        	 score=OndayUseRateScore-( 100*dayCurvePoint/daysfromlast);
	         }else{
	        	 score=OndayUseRateScore+dayScore;
	         }   
	         
	         if(totalhome<MinNumHome){   
	        	 // A 13% penalty of the score's size. A score of 10 becomes 8.7, and -100 becomes
	        	 // -113, so a short group always ranks lower.
	        	 score=score-(Math.abs(score)*   0.13    );
	         }
	         return score;
	      }
	      
	      /**
	       * True when every card of group appears in this group by cardid, and group is not
	       * larger; for example, {1,2,3} contains {1,3}, and an empty group is contained by any
	       * group.
	       */
	      public boolean isContain(CardGroup group)
	      {
	    	  boolean result=false;
	    	  if(group.major.size()<=this.major.size())
	    	  {
	    		  int matchCount=0;
	    		  for(CardInfo card : this.major)
	    		  {
	    			  for(CardInfo t : group.major)
	    			  {
	    				 if(t.cardid==card.cardid)
	    				 {
	    					 matchCount++;
	    					 break;
	    				 }     
	    			  }     
	    		  }    		  	  
	        	if(matchCount==group.major.size())
	        	{
	        		result=true;
	        	}    	
	    		  
	    	  }    	  
	    	  return result;
	      }   
	      
	      
	   	public int clamp(int value,int min,int max)
		{
			if(value>max) value=max;
			if(value<min) value=min;
			return value;
		}
		
		
	      public int totalRemainHome()
	      {
	    	  int sum=0;
	    	  for(CardInfo card : major)
	    	  {
	    		 sum+=card.remainhome;     
	    	  }   
	    	  return sum;
	      }      
	      public int totalHome()
	      {
	    	  int sum=0;
	    	  for(CardInfo card : major)
	    	  {
	    		 sum+=card.totalhome;
	    	  }   	  
	    	  return sum;
	      }   
	      /**
	       * Starting from 999 means index 0 is returned if no rate is below 999; an empty group
	       * throws on get(0).
	       */
	      public CardInfo getCardInfoMinOnedayUseNum()
	      {
	    	  double min=999;
	    	  int idx=0;
	    	  int count=0;
  
 	    	  for(CardInfo card : major)
	    	  {
	    		 double t=card.getUseRateOneDay();     
	    		 if(t<min)
	    		 {
	    			 min=t;
	    			 idx=count;
	    		 }
	    		 count++;
	    	  }  
	    	  return major.get(idx);
	      }   
	      
	      
	      //카드 삭제
	      public void removeMajor(CardInfo ins)
	      {
	    	  if(major.contains(ins))
	    	  {
	    		  major.remove(ins);
	    	  }
	    	  // If the group becomes empty, calculCenter returns early and center keeps its
	    	  // previous value.
	    	  calculCenter();
	      }
	      
	      //카드 추가
	      public void AddMajor(CardInfo ins)
	      {
	    	  major.add(ins);   
	    	  calculCenter();
	      }
	   
	      //그룹 내 카드 중 마지막 방문 이후 가장 오래된 일수
	      public int getMaxdayFromLast()
	      { 
	    	  // Returns -1 for an empty group; each card's id must be in HashDayFromLast.
	    	  int max=-1;
	    	  for(int i=0;i<major.size(); i++)
	    	  {
	    		  int cur= HashDayFromLast.get(major.get(i).cardid);  
	    		  if(cur>max) max=cur; 
	    	  }   
	    	  return max;
	      }   
	         
	       //카드그룹 중심 좌표 계산하기
	       void calculCenter()
	       {
	    	   if(this.major.size()==0)
	    	   {
	    		   return;
	    	   }    	   
	           if(this.major.size()==1)
	           {
	    		   center=new QuickHull.Point(major.get(0).lat,major.get(0).lng);
	        	   return;
	           }   
	           ArrayList<QuickHull.Point> points=new ArrayList<QuickHull.Point>();    

	           for(int i=0; i<major.size(); i++)
	           {
	        	   points.add(new QuickHull.Point(major.get(i).lat,major.get(i).lng));
	           }   
	           // Two cards use their midpoint; three or more use the centroid of their convex
	           // hull.
	           if(this.major.size()<3)
	           {
	        	   center=(QuickHull.getCenterOfTwoPoint(points.get(0) , points.get(1)));   
	        	   return;
	           }
	           
	           List<QuickHull.Point> convexHull = QuickHull.quickHull(points);
	           center=QuickHull.getCentroidOfHull(convexHull);
	       }  
	       public QuickHull.Point getCenter()
	       {
	    	   return this.center;
	       }   
	       
	   	   //주어진 좌표와 그룹 내 가장 가까운 카드까지의 직선거리구하기(미터기준)
	       public double nearstDistance(double lat,double lng)
	   	   {
	    	   // An empty group returns 99999.
	    	   double minDistance=99999;
	    	   for(CardInfo m : major)
	    	   {
	   	    	  double distance=calculMeter( 
		    			   lat  ,lng,
		    		       m.lat,m.lng);
	   	    	  if(distance<minDistance){
	   		    		minDistance=distance; 
	   		      }   
	    	   }
	    	   
	    	   return minDistance;
	   	   }
	       
	       
	       public String toString()
	       {
	    	   // Calls getScore, so the group must be non-empty and its days-since-last-visit
	    	   // entries present.
	    	   String msg="major num:"+major.size()+"  Score:"+getScore( AvrOneDayUseRate );
	    	   return msg;
	       }
	       
	       double  calculMeter( double lat_a,double lng_a,
				  double lat_b,double lng_b)
	 	   {
	 	        Location p1=new Location("p1");
	             p1.setLatitude(lat_a);
	             p1.setLongitude(lng_a);
	 	         
	 	        Location p2=new Location("p2");
	             p2.setLatitude(lat_b);
	             p2.setLongitude(lng_b);
	                 
	             return p1.distanceTo(p2); 
	 	   } 
       }//카드그룹
	   
       
       class CardDistance
       {
    	   double[][] hash_distance;   
    	   HashMap<Integer,ArrayList<CardInfo>> nearHash;
    	   HashMap<Integer,ArrayList<CardInfo>> nearHash2;
    	   HashMap<Integer,ArrayList<CardInfo>> nearHash3;
    	   HashMap<Integer,ArrayList<CardInfo>> nearHash4;
    	   HashMap<Integer,ArrayList<CardInfo>> nearHash5;
    	   HashMap<Integer,ArrayList<CardInfo>> nearHash6;
    	   
    	   /**
    	    * Computes every pairwise distance once, which is n squared Location calculations, and
    	    * stores six neighbour lists per card. For example, nearDistance 100 gives thresholds
    	    * of 100, 140, 250, 400, 700 and 100000 metres.
    	    */
    	   public CardDistance(ArrayList<CardInfo> list_Card, int nearDistance)
    	   {
    		   // Indexed directly by cardid, so ids must lie in 0 to 1999 or the writes throw; the
    		   // matrix takes about 32 MB of doubles.
    		   hash_distance=new double[2000][2000];    		   
    		   nearHash =new HashMap<Integer,ArrayList<CardInfo>>();
    		   nearHash2=new HashMap<Integer,ArrayList<CardInfo>>();
    		   nearHash3=new HashMap<Integer,ArrayList<CardInfo>>();
    		   nearHash4=new HashMap<Integer,ArrayList<CardInfo>>();
    		   nearHash5=new HashMap<Integer,ArrayList<CardInfo>>();
    		   nearHash6=new HashMap<Integer,ArrayList<CardInfo>>();
    		   
    		   
    		   for(int i=0; i<list_Card.size(); i++)
    		   {
    			   CardInfo pivot=list_Card.get(i);
    			   ArrayList<CardInfo> near = new ArrayList<CardInfo>();
    			   ArrayList<CardInfo> near2= new ArrayList<CardInfo>();
    			   ArrayList<CardInfo> near3= new ArrayList<CardInfo>();
    			   ArrayList<CardInfo> near4= new ArrayList<CardInfo>();
    			   ArrayList<CardInfo> near5= new ArrayList<CardInfo>();
    			   ArrayList<CardInfo> near6= new ArrayList<CardInfo>();
    			   for(int j=0;j<list_Card.size(); j++)
    			   {
    				   CardInfo comp=list_Card.get(j);
    				   double distance=calculMeter(pivot.lat,pivot.lng, 
    				                               comp.lat,comp.lng);    				   
    				   hash_distance[pivot.cardid][comp.cardid]=distance;
    				   
    				   // Each ring excludes the card itself and uses a strict less-than, so a card
    				   // exactly at a threshold falls into the next ring.
    				   if(distance<nearDistance)
    				    if(pivot.cardid!=comp.cardid)  
    				   {
    					   near.add(comp);  
    				   }   
    				   
    				   if(distance<nearDistance*1.4f)
    					if(pivot.cardid!=comp.cardid)  
     				   {
     					   near2.add(comp);  
     				   }  
    				   

    				   if(distance<nearDistance*2.5f  )
       					if(pivot.cardid!=comp.cardid)  
        				   {
        					   near3.add(comp);  
        				   }   
    				   if(distance<nearDistance*4.0f)
       					if(pivot.cardid!=comp.cardid) 
        				   {
        					   near4.add(comp);  
        				   }    
    				   if(distance<nearDistance*7.0f)
      					if(pivot.cardid!=comp.cardid) 
       				   {
       					   near5.add(comp);  
       				   }   
    				   if(distance< nearDistance*1000f) 
     					if(pivot.cardid!=comp.cardid)
      				   {
      					   near6.add(comp);  
      				   }     				   
    			   }//for 하나의 카드 근접정보 수집
    			   nearHash.put(pivot.cardid,near);    //  near주변의 카드들 담고 있는
    			   nearHash2.put(pivot.cardid,near2);
    			   nearHash3.put(pivot.cardid,near3);
    			   nearHash4.put(pivot.cardid,near4);
    			   nearHash5.put(pivot.cardid,near5);
    			   nearHash6.put(pivot.cardid,near6);
    		   }//for 주변 카드 검색 완성
    		   
    	   }   
    	   
    	   
    	   /**
    	    * Levels 0 and 1 both return the base ring, and any level above 5 returns the widest; a
    	    * cardid not in the build list gives null.
    	    */
    	   public ArrayList<CardInfo> getNearCard(int nearLevel, int cardid)
    	   {
    		   switch(nearLevel)
    		   {
    		     case 0:return nearHash.get(cardid);
    		     case 1:return nearHash.get(cardid);  
    		     case 2:return nearHash2.get(cardid);
    		     case 3:return nearHash3.get(cardid);
    		     case 4:return nearHash4.get(cardid);
    		     case 5:return nearHash5.get(cardid);
    		  default:  return nearHash6.get(cardid);
    		   }//sw
    	   }   
    	   public double getDistance(int cardid1, int cardid2)
    	   {
    		   // Pairs never computed read as 0.0, the array default.
    		   return hash_distance[cardid1][cardid2];
    	   }   
    	   
    		   double  calculMeter( double lat_a,double lng_a,
    				  double lat_b,double lng_b)
    		   {
    		        Location p1=new Location("p1");
    	            p1.setLatitude(lat_a);
    	            p1.setLongitude(lng_a);
    		         
    		        Location p2=new Location("p2");
    	            p2.setLatitude(lat_b);
    	            p2.setLongitude(lng_b);
    	                
    	            return p1.distanceTo(p2); 
    		   } 
    	   
    	   
    	   
       }   
}
