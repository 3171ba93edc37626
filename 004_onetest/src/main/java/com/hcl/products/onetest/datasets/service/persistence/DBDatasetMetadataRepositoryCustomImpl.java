/*
 * Runs a JPA Criteria query for dataset rows, narrowed by whichever filters are supplied.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DBDatasetMetadataRepositoryCustomImpl implements DBDatasetMetadataRepositoryCustom {

    @Autowired
    EntityManager em;

    public DBDatasetMetadataRepositoryCustomImpl() {
    }

    /**
     * Each non-null argument adds a predicate, and where() ANDs them all together. With every
     * argument null there is no restriction, and every row in the table is returned.
     */
    public List<DBDatasetMetadata> findMatchingColumnNames(String projectId, String dbCache, List<String> desiredColumnNames) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<DBDatasetMetadata> cq = cb.createQuery(DBDatasetMetadata.class);
        Root<DBDatasetMetadata> dataset = cq.from(DBDatasetMetadata.class);
        List<Predicate> predicates = new ArrayList<>();
        if (projectId != null) {
            predicates.add(cb.equal(dataset.get("projectId"), projectId));
        }
        if (dbCache != null) {
            predicates.add(cb.equal(dataset.get("dbCache"), dbCache));
        }
        if (desiredColumnNames != null) {
	        for (String desiredColumn: desiredColumnNames) {
	            // One membership test per name means a row must contain every requested column.
	            // For ["a","b"], a row with columnNames [a,b,c] matches and [a,c] does not. An
	            // empty list adds no condition.
	            predicates.add(cb.isMember(desiredColumn, dataset.get("columnNames")));
	        }
        }
        // Given an empty array, where() leaves the query without a restriction.
        cq.where(predicates.toArray(new Predicate[] {}));
        return em.createQuery(cq).getResultList();
    }

}
