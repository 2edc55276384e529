/*
 * Holds one quiz question: its title, an optional image, four answer texts, the number of the
 * right one and two flags. Only some fields have getters: id, type and quizStatus can be set but
 * not read back here. Nothing in this class checks that answer stays within its range.
 */
package fc.info.appdata;

/**
 * One question of the quiz, as the quiz endpoint sends it.
 */
public class QuizQuestion {
    /**
     * Written only through setId; no getter exists.
     */
    private int id;
    private String title;
    private String image;
    private String answerOne;
    private String answerTwo;
    private String answerThree;
    private String answerFour;
    // The right option, 1 to 4.
    private int answer;
    private int type;
    private boolean quizStatus;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnswerOne() {
        return answerOne;
    }

    public void setAnswerOne(String answerOne) {
        this.answerOne = answerOne;
    }

    public String getAnswerTwo() {
        return answerTwo;
    }

    public void setAnswerTwo(String answerTwo) {
        this.answerTwo = answerTwo;
    }

    public String getAnswerThree() {
        return answerThree;
    }

    public void setAnswerThree(String answerThree) {
        this.answerThree = answerThree;
    }

    public String getAnswerFour() {
        return answerFour;
    }

    public void setAnswerFour(String answerFour) {
        this.answerFour = answerFour;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQuizStatus(boolean quizStatus) {
        this.quizStatus = quizStatus;
    }
}
