package cn.syvatec.leas.service.tp;

/**
 * Copies the day's projects, info cards and inspections to the outside database.
 */
public interface SqsDataService {

    void insertDatas();
}
