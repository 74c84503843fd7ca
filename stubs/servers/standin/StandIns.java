package standin; public class StandIns { public static void main(String[] a) {} }
