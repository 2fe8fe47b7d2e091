package com.valnovia.valnovia.model

/** One guide entry; dates come as "dd/MM/yyyy HH:mm". */
class ScheduleItem {
    var tituloProgramacion = ""; var descripcionProgramacion = ""; var fechaInicio = ""; var fechaFin = ""
    var fechaProgramacion = ""; var fechaActual = ""; var zonaHoraria = ""; var tiempoEmpezar = 0
}
