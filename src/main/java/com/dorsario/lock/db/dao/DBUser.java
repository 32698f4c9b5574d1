package com.dorsario.lock.db.dao;

public class DBUser {
}
