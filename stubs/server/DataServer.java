public class DataServer { public static void main(String[] a) throws Exception { Thread.sleep(1000000); } }
