/*
 * Plain holder pairing a name with a TransfromData value through getters and setters.
 */
package cc.eldano.AutoReading;

public class Transfrom {
	private String Name;
	private TransfromData data;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public TransfromData getData() {
		return data;
	}

	public void setData(TransfromData data) {
		this.data = data;
	}
}
