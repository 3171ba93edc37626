/*
 * Runs a Criteria API search for base dataset rows, those with no cursor id, whose column-name set
 * contains every requested name, optionally narrowed by project and cache.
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
	
	@Override
	public List<DBDatasetMetadata> findMatchingColumnNames(String projectId, String dbCache, List<String> desiredColumnNames) {
        final CriteriaBuilder cb = em.getCriteriaBuilder();
        final CriteriaQuery<DBDatasetMetadata> cq = cb.createQuery(DBDatasetMetadata.class);
        final Root<DBDatasetMetadata> dataset = cq.from(DBDatasetMetadata.class);

        final List<Predicate> predicates = new ArrayList<>();
        // A null projectId or dbCache adds no filter, so the search then spans all projects or all
        // caches.
        if (projectId != null) predicates.add(cb.equal(dataset.get("projectId"), projectId));
        if (dbCache != null) predicates.add(cb.equal(dataset.get("dbCache"), dbCache));
        
        //Only search the clean (cursorless) datasets.
        predicates.add(cb.isNull(dataset.get("cursorId")));
        
        if (desiredColumnNames != null) {
	        for (String desiredColumn : desiredColumnNames) {
	        	// Adds one membership predicate per name, and where combines them with AND. For
	        	// [a, b], a row with {a, b, c} matches but a row with {a} does not; a null or
	        	// empty list adds no column condition.
	        	predicates.add(cb.isMember(desiredColumn, dataset.get("columnNames")));
			}
        }
        cq.where(predicates.toArray(new Predicate[0]));
        return em.createQuery(cq).getResultList();
	}
}
