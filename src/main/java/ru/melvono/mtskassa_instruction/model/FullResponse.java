package ru.melvono.mtskassa_instruction.model;

import java.util.List;

/**
 * A list as the server and the bundled assets give it: {"code": 1, "response": {"items": [...]}}.
 * Only code 1 carries items.
 */
public class FullResponse {

    public int code;
    public Response response;

    public static class Response {
        public List<ResponseItem> items;
    }
}
