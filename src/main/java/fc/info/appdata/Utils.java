package fc.info.appdata;

/**
 * The backend's endpoints, kept encrypted with the app's key (KeyProvider); callers decrypt them
 * with CipherHelper just before use. They point at the backend on this machine, port 18765.
 */
public class Utils {

    public static String GetAdmobData() {
        return "esQnQFJh9L9t2OuYT4OMKPMqPRr80/0xptoX2viQNZLnh9d+oreX6LkqnQ+NNr52";
    }

    public static String QuizApi() {
        return "esQnQFJh9L9t2OuYT4OMKIqvLVgS9aDBj3/W3oQDEA5SqzyrcbX47eYthO4DVBk6";
    }

    public static String QuizPoint() {
        return "esQnQFJh9L9t2OuYT4OMKPyS3o+YJMOIM/mg8UPIcQwoaLf5o4SeVRG/8XEmP5RZ";
    }
}
