package app.models

import rf.a_2
import rf.c_2

class EntityMappingResponse {

    @c_2("entity_id_mapping")
    @a_2
    val entityIdMapping: HashMap<String, EntityModel> = HashMap()
}
