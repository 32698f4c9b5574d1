/*
 * An event that wraps a single DBUser record, stored as given in a public mutable field.
 */
package com.dorsario.lock.user;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.db.dao.DBUser;

public class UserUpdateEvent implements Event {

    public DBUser user;

    public UserUpdateEvent(DBUser user){
        this.user = user;
    }
}
