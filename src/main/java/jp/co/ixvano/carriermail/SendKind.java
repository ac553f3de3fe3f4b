package jp.co.ixvano.carriermail;

/**
 * 送信の種類（新規・返信・転送・下書きからの送信）
 */
public enum SendKind {
    SEND_ONE(1), SEND_TWO(2), SEND_THREE(3), SEND_FOUR(4);

    private final int id;

    SendKind(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
