package structures.san;

import structures.san.identifiers.Variable;

/**
 * Events are ordered by id alone.
 */
public class Event implements Comparable<Event> {
	// tipos possíveis de eventos:
	// LOCAL_EVENT: evento local que não é compartilhado
	// SYNCHRONIZING_EVENT: evento compartilhado com outros autômatos
	public static final short LOCAL_EVENT = 0;
	public static final short SYNCHRONIZING_EVENT = 1;
	/**
	 * The type indexes this array, so only 0 and 1 are valid for getTypeName.
	 */
	private static final String[] TYPE_NAME = { "loc", "syn" };

	// informação básica: identificador do evento
	private String id;

	
	// informação básica: tipo do evento
	private short type;

	// informação de utilização: taxa do evento
	private Variable rate;

	/**
	 * No rate is set, so getRate returns null.
	 */
	public Event(String id, short type) {
		super();
		this.id = id;
		this.type = type;
		this.rate = null;
	}

	public Event(String id, short type, Variable rate) {
		super();
		this.id = id;
		this.type = type;
		this.rate = rate;
	}

	@Override
	public int compareTo(Event compared) {
		return id.compareTo(compared.id);

	}

	public String getId() {
		return id;
	}

	public Variable getRate() {
		return rate;
	}

	public short getType() {
		return type;
	}

	public String getTypeName() {
		return TYPE_NAME[type];
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRate(Variable rate) {
		this.rate = rate;
	}

	public void setType(short type) {
		this.type = type;
	}


}
