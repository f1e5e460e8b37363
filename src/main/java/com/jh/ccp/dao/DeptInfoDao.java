package com.jh.ccp.dao;

public class DeptInfoDao {
}
