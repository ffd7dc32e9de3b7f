/*
 * Describes a resource counter automaton whose states run from 0 to quantity. Each jump size is
 * tied to events that raise the count by that amount and to complementary events that lower it by
 * the same amount. addJump records these pairs, and the declaration methods render them as SAN
 * text or as DOT nodes and edges. The constructor registers the automaton in its SAN, which also
 * supplies the instance count used in event names.
 */
package structures.san;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import structures.san.identifiers.RangeVariable;

public class ResourceAutomaton {
	
	private String id;
	private RangeVariable range;

	/**
	 * Events grouped by jump size; complementaryEvents maps each of them to its reverse event.
	 */
	private HashMap<Integer, ArrayList<Event>> eventsByJump;
	private HashMap<Event, Event> complementaryEvents;
	private int quantity;

	private SAN san;
	
	public ResourceAutomaton(String id, RangeVariable range, int quantity, SAN san){
		this.id = id;
		this.range = range;
		this.eventsByJump = new HashMap<Integer, ArrayList<Event>>();
		this.complementaryEvents = new HashMap<Event, Event>();
		
		san.addResourceAutomaton(this);
		this.quantity = quantity;
		this.san = san;

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public RangeVariable getRange() {
		return range;
	}

	public void setRange(RangeVariable range) {
		this.range = range;
	}

	/**
	 * A repeated event under the same jump is listed only once, but its complement is replaced by
	 * the latest one given.
	 */
	public void addJump(int value, Event event, Event complementaryEvent){
		complementaryEvents.put(event, complementaryEvent);
		ArrayList<Event> events = this.eventsByJump.get(value);
		if (events == null){
			events = new ArrayList<Event>();
			eventsByJump.put(value,events);
		}
		if (!events.contains(event)){
			events.add(event);
		}
		
	}

	/**
	 * Writes a to(+j) line and a to(-j) line for each jump, in ascending jump order. For example,
	 * jump 1 with event a and complement b gives to(+1) a and to(-1) b. When the SAN has more than
	 * one instance, each id is followed by the instance range name in brackets.
	 */
	public String getSANDeclaration(){

		String declaration = "\taut "+this.getId()+"\n"
				+ "\t\tstt n["+range.getName()+"]\n";
		
		Integer[] sortedKeys = this.eventsByJump.keySet().toArray(new Integer[0]);
		Arrays.sort(sortedKeys);
				
		for(int jump : sortedKeys){

			declaration += "\t\t\tto(+"+jump+") ";
			String backwardArrows = "\n\t\t\tto(-"+jump+") ";
			for(Event event : this.eventsByJump.get(jump)){
				declaration+=event.getId()+(this.san.getNumberOfInstances()>1?"["+this.san.getRangeOfInstances().getName()+"] ":" ");
				backwardArrows+=complementaryEvents.get(event).getId()+(this.san.getNumberOfInstances()>1?"["+this.san.getRangeOfInstances().getName()+"] ":" ");
			}
			declaration+=backwardArrows+"\n";
		}
		return declaration;
		
	}

	public String getDOTNodeDeclaration() {
		String declaration = "";
		for (int i=0; i<=quantity;i++){
			declaration+="\t"+this.id+"_stt_"+i+
					"\t[shape=circle,color=blue,label=\"stt_"+i+"\"];\n";
		}
		
		return declaration;
	}

	public String getDOTEdgeDeclaration() {
		String declaration = "";
		
		
		// Maps origin state to destination state to the events on that edge, so events from
		// different jumps that share an edge end up in one label.
		HashMap<Integer, HashMap<Integer, ArrayList<Event>>> jumps = new HashMap<Integer, HashMap<Integer, ArrayList<Event>>>();
		
		for(int jump : this.eventsByJump.keySet()){
			
			for (int i=0; i<=quantity;i++){
				
				HashMap<Integer, ArrayList<Event>> originJump = jumps.get(i); 
					
				if (originJump == null){
					originJump = new HashMap<Integer, ArrayList<Event>>();
					jumps.put(i, originJump);
				}
				
				// From state i, jump events lead up to i+jump and complements lead down to i-jump,
				// each only within 0..quantity. With quantity 2 and jump 1, this gives 0->1 and
				// 1->2 forward, and 1->0 and 2->1 backward.
				if (i+jump<=quantity){
					ArrayList<Event> destEvents = originJump.get(i+jump);
					if (destEvents==null){
						destEvents = new ArrayList<Event>();
						originJump.put(i+jump, destEvents);
					}
					destEvents.addAll(this.eventsByJump.get(jump));
				}
				if (i-jump>=0){
					ArrayList<Event> destEvents = originJump.get(i-jump);
					if (destEvents==null){
						destEvents = new ArrayList<Event>();
						originJump.put(i-jump, destEvents);
					}
					
					for (Event event : this.eventsByJump.get(jump)){
						destEvents.add(this.complementaryEvents.get(event));
					}
				}


			}
		}
		
		declaration += "\n";
		
		// Edge lines follow HashMap iteration order and are not sorted.
		for(int i: jumps.keySet()){
			for(int j: jumps.get(i).keySet()){
				declaration+="\t"+this.id+"_stt_"+i+
						" -> "+this.id+"_stt_"+j+
						" [color=blue,label = \""+getStrEvents(jumps.get(i).get(j))+"\"]; \n";
			}
		}
		
		return declaration;
	}

	/**
	 * Joins ids with a literal backslash-n, which DOT reads as a line break inside a label.
	 */
	public String getStrEvents(ArrayList<Event> arrayList) {
		String strEvents = "";
		for(Event event : arrayList){
			strEvents+=event.getId()+"\\n";
		}
		return strEvents;
	}

	public SAN getSAN() {
		return this.san;
	}
	
	public int getQuantity(){
		return this.quantity;
	}

	public HashMap<Integer, ArrayList<Event>> getEventsByJump() {
		return this.eventsByJump;
	}

	public HashMap<Event, Event> getComplementaryEvents() {
		return this.complementaryEvents;
	}
	

}
