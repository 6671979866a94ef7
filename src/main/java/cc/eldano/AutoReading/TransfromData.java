package cc.eldano.AutoReading;

// The data of a Transfrom; nothing reads its members yet
public class TransfromData {
}
